package app.sip.transport;

import app.transport.SignallingChannel;

import java.util.concurrent.ArrayBlockingQueue;

/** The datagram sockets ConnectionProvider mode 8 keeps ready. */
public final class UdpSender implements SignallingChannel {
    public final ArrayBlockingQueue socketQueue = new ArrayBlockingQueue(1);
}
