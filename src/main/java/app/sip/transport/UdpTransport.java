package app.sip.transport;

import app.transport.SignallingChannel;

import java.util.concurrent.ArrayBlockingQueue;

/** The social-bypass datagram sockets ConnectionProvider mode 2 keeps ready. */
public final class UdpTransport implements SignallingChannel {
    public final ArrayBlockingQueue socketQueue = new ArrayBlockingQueue(1);
}
