package app.route;

import org.apache.http.HttpHost;

/**
 * Read-only, general information about a route.
 */
public interface RouteInfo {

    /**
     * Obtains the target host.
     * The target is where you want to be eventually,
     * which may or may not be the first hop of the route!
     *
     * @return the target host
     */
    HttpHost getTargetHost();

    /**
     * Obtains the number of hops in this route.
     * A direct route has one hop. A route through a proxy has two hops.
     * A route through a chain of <i>n</i> proxies has <i>n+1</i> hops.
     *
     * @return     the number of hops in this route
     */
    int getHopCount();

    /**
     * Obtains the first proxy host.
     *
     * @return  the first proxy in the proxy chain, or
     *          <code>null</code> if this route is direct
     */
    HttpHost getProxyHost();

    /**
     * Checks whether this route is tunnelled.
     *
     * @return <code>true</code> if tunnelled,
     *         <code>false</code> otherwise
     */
    boolean isTunnelled();

    /**
     * Checks whether this route is secure.
     *
     * @return  <code>true</code> if secure, <code>false</code>
     *          if not secure
     */
    boolean isSecure();
}
