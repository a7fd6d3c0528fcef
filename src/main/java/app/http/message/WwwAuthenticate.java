package app.http.message;

import java.util.Collection;

import app.http.config.RequestOptions;

public final class WwwAuthenticate extends AuthHeader {

    static {
        new WwwAuthenticate();
    }

    public WwwAuthenticate() {
        super(401, "WWW-Authenticate");
    }

    @Override
    public final Collection getHeaderValues(RequestOptions headers) {
        // This reads the target scheme list, paired here with status 401.
        return headers.targetAuthSchemes;
    }
}
