package app.routing;

import com.elvalio.http.HttpHost;
import com.elvalio.http.conn.routing.RouteInfo;

import app.route.HttpRoute;

import java.util.Collections;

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
        new HttpRoute(EMPTY_HOST, null, Collections.EMPTY_LIST, false,
                      RouteInfo.TunnelType.PLAIN,
                      RouteInfo.LayerType.PLAIN);

} // class RouteConstants
