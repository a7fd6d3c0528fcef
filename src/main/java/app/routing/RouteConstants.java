package app.routing;

import org.apache.http.HttpHost;
import org.apache.http.conn.routing.RouteInfo;

import org.apache.http.conn.routing.HttpRoute;


/**
 * Collection of constants related to routes.
 */
public abstract class RouteConstants {

    /** A completely unroutable host. */
    public static final HttpHost EMPTY_HOST =
        new HttpHost("127.0.0.255", 0, "no-host");

    /** An unroutable route. */
    @SuppressWarnings("unchecked")
    public static final HttpRoute EMPTY_ROUTE =
        new HttpRoute(EMPTY_HOST, null, new HttpHost[0], false,
                      RouteInfo.TunnelType.PLAIN,
                      RouteInfo.LayerType.PLAIN);

} // class RouteConstants
