package app.transport;

import com.elvalio.itelmobiledialer.protocol.builder.SipEncoder;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;

import java.net.Socket;

/**
 * The receiver of the SSH-style stream transport (SipStreamTransport mode 1). Its message format
 * (SipEncoder) is not in the tree, so it only holds the attached socket and reads nothing.
 */
public final class SocketReceiverSSH extends Thread {
    public volatile Socket socket;
    public volatile int channelId;
    public SIPProvider provider;
    public volatile boolean failed;
    public volatile boolean running;
    public SipEncoder encoder;

    public SocketReceiverSSH(String name) {
        super(name);
    }

    public synchronized void attachSocket(Socket socket, int channelId) {
        this.socket = socket;
        this.channelId = channelId;
        failed = false;
        notify();
    }
}
