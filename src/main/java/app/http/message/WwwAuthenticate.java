/*
 * Describes the server authentication challenge: status 401 with the WWW-Authenticate header,
 * whose values are the request config's target-preferred auth schemes.
 */
package app.http.message;

import java.util.Collection;

import org.apache.http.client.config.RequestConfig;

public final class WwwAuthenticate extends AuthHeader {

    static {
        new WwwAuthenticate();
    }

    public WwwAuthenticate() {
        super(401, "WWW-Authenticate");
    }

    @Override
    public final Collection getHeaderValues(RequestConfig config) {
        return config.getTargetPreferredAuthSchemes();
    }
}
