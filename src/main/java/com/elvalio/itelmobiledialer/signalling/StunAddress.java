/*
 * Wraps an InetSocketAddress as a value key. Equality and hashing go to the address, so two
 * instances built from the same IP and port match in sets and maps.
 */
package com.elvalio.itelmobiledialer.signalling;

import java.net.InetSocketAddress;

public final class StunAddress {
    public InetSocketAddress address;
    public StunAddress(String remoteIp, int remotePort) {
        this.address = new InetSocketAddress(remoteIp, remotePort);
    }

    @Override
    public final boolean equals(Object other) {
        return other != null && other instanceof StunAddress && ((StunAddress) other).address.equals(address);
    }

    @Override
    public final int hashCode() {
        return address.hashCode();
    }

    @Override
    public final String toString() {
        return "StunAddress: " + this.address;
    }
}
