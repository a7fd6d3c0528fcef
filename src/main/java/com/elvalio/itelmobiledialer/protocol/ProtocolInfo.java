package com.elvalio.itelmobiledialer.protocol;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

/** One signalling protocol of the server settings: its server addresses ("host:port"). */
public final class ProtocolInfo {
    public final List<String> addressList = new ArrayList<>();

    public List<String> getAddressList() {
        return addressList;
    }

    /** "host:port" as a socket address. */
    public static InetSocketAddress getSocketAddress(String hostPort) {
        int colon = hostPort.lastIndexOf(':');
        return new InetSocketAddress(hostPort.substring(0, colon), Integer.parseInt(hostPort.substring(colon + 1)));
    }
}
