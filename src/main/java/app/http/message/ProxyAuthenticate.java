package app.http.message;

import java.util.Collection;

import app.http.config.RequestOptions;

/**
 * Pairs status 407 with the Proxy-Authenticate header.
 */
public final class ProxyAuthenticate extends AuthHeader {

    static {
        new ProxyAuthenticate();
    }

    public ProxyAuthenticate() {
        super(407, "Proxy-Authenticate");
    }

    @Override
    public final Collection getHeaderValues(RequestOptions headers) {
        // This reads the proxy scheme list, not the 401 target list.
        return headers.proxyAuthSchemes;
    }
}
