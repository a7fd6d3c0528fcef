package app.route;

import org.apache.http.HttpHost;
import org.apache.http.conn.routing.HttpRoute;
import org.apache.http.conn.routing.RouteInfo.LayerType;
import org.apache.http.conn.routing.RouteInfo.TunnelType;

import java.net.InetAddress;

import org.apache.http.util.Args;
import org.apache.http.util.LangUtils;

/**
 * Helps tracking the steps in establishing a route.
 * Instances of this class can be cloned and reset.
 */
public final class RouteTracker implements RouteInfo, Cloneable {

    /** The target host to connect to. */
    public final HttpHost targetHost;

    /** The local address to connect from. */
    public final InetAddress localAddress;

    /** The proxy chain, if there is one. */
    public HttpHost[] proxyChain;

    /** Whether there has been a connection attempt. */
    public boolean connected;

    /** The way how the hops are tunneled through proxies. */
    public TunnelType tunnelType;

    /** Whether there are layered protocols involved. */
    public LayerType layerType;

    /** Whether the first hop is secured. */
    public boolean secure;


    /**
     * Creates a new tracker for the given route.
     * Only target and origin are taken from the route,
     * everything else remains to be tracked.
     *
     * @param route     the route to track
     */
    public RouteTracker(HttpRoute route) {
        HttpHost target = route.getTargetHost();
        InetAddress local = route.getLocalAddress();
        Args.notNull(target, "Target host");

        targetHost = target;
        localAddress = local;
        tunnelType = TunnelType.PLAIN;
        layerType = LayerType.PLAIN;
    }


    // non-javadoc, see interface RouteInfo
    @Override
    public final HttpHost getTargetHost() {
        return targetHost;
    }

    // non-javadoc, see interface RouteInfo
    @Override
    public final int getHopCount() {
        int hops = 0;
        if (connected) {
            if (proxyChain == null)
                hops = 1;
            else
                hops = proxyChain.length + 1;
        }
        return hops;
    }

    // non-javadoc, see interface RouteInfo
    @Override
    public final HttpHost getProxyHost() {
        return (proxyChain == null) ? null : proxyChain[0];
    }

    // non-javadoc, see interface RouteInfo
    @Override
    public final boolean isTunnelled() {
        return tunnelType == TunnelType.TUNNELLED;
    }

    // non-javadoc, see interface RouteInfo
    @Override
    public final boolean isSecure() {
        return secure;
    }


    /**
     * Compares this tracked route to another.
     *
     * @param o         the object to compare with
     *
     * @return  <code>true</code> if the argument is the same tracked route,
     *          <code>false</code> otherwise
     */
    @Override
    public boolean equals(Object o) {

        // Assume tracked routes with different classes are unequal.
        // A tracked route is not equal to a route.

        boolean equal = (o == this);

        if (!equal && (o instanceof RouteTracker)) {
            RouteTracker that = (RouteTracker) o;
            equal =
                (this.connected == that.connected) &&
                (this.secure == that.secure) &&
                (this.tunnelType == that.tunnelType) &&
                (this.layerType == that.layerType) &&
                LangUtils.equals(this.targetHost, that.targetHost) &&
                LangUtils.equals(this.localAddress, that.localAddress) &&
                LangUtils.equals(this.proxyChain, that.proxyChain);
        }
        return equal;
    }


    /**
     * Generates a hash code for this tracked route.
     *
     * @return  the hash code for this object
     */
    @Override
    public int hashCode() {
        int hc = 17;

        hc = LangUtils.hashCode(hc, this.targetHost);
        hc = LangUtils.hashCode(hc, this.localAddress);
        if (this.proxyChain != null) {
            for (int i=0; i<this.proxyChain.length; i++) {
                hc = LangUtils.hashCode(hc, this.proxyChain[i]);
            }
        }
        hc = LangUtils.hashCode(hc, this.connected ? 1 : 0);
        hc = LangUtils.hashCode(hc, this.secure ? 1 : 0);
        hc = LangUtils.hashCode(hc, this.tunnelType);
        hc = LangUtils.hashCode(hc, this.layerType);

        return hc;
    }


    /**
     * Obtains a description of this tracked route.
     *
     * @return  a human-readable representation of this route
     */
    @Override
    public String toString() {
        StringBuilder cab = new StringBuilder(50 + getHopCount()*30);

        cab.append("RouteTracker[");
        if (this.localAddress != null) {
            cab.append(this.localAddress);
            cab.append("->");
        }
        cab.append('{');
        if (this.connected)
            cab.append('c');
        if (this.tunnelType == TunnelType.TUNNELLED)
            cab.append('t');
        if (this.layerType == LayerType.LAYERED)
            cab.append('l');
        if (this.secure)
            cab.append('s');
        cab.append("}->");
        if (this.proxyChain != null) {
            for (int i=0; i<this.proxyChain.length; i++) {
                cab.append(this.proxyChain[i]);
                cab.append("->");
            }
        }
        cab.append(this.targetHost);
        cab.append(']');

        return cab.toString();
    }


    /**
     * Return a clone of this tracked route.
     *
     * @return  a clone of this route
     *
     * @throws CloneNotSupportedException       never
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }


    /**
     * Resets this tracker.
     */
    public void reset() {

        this.connected = false;
        this.proxyChain = null;
        this.tunnelType = TunnelType.PLAIN;
        this.layerType = LayerType.PLAIN;
        this.secure = false;
    }

} // class RouteTracker
