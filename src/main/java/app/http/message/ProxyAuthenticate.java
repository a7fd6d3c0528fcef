/*
 * Describes the proxy authentication challenge: status 407 with the Proxy-Authenticate header,
 * whose values are the request config's proxy-preferred auth schemes.
 */
package app.http.message;

import java.util.Collection;

import org.apache.http.client.config.RequestConfig;

public final class ProxyAuthenticate extends AuthHeader {

    static {
        new ProxyAuthenticate();
    }

    public ProxyAuthenticate() {
        super(407, "Proxy-Authenticate");
    }

    @Override
    public final Collection getHeaderValues(RequestConfig config) {
        return config.getProxyPreferredAuthSchemes();
    }
}
