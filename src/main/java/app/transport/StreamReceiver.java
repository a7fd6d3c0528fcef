package app.transport;

import com.elvalio.itelmobiledialer.signalling.SIPProvider;

import java.net.Socket;

/**
 * The receiver of the MQTT-style stream transport (SipStreamTransport mode 0). Its message format
 * (ByteCodec) is not in the tree, so it only holds the attached socket and reads nothing.
 */
public final class StreamReceiver extends Thread {
    public volatile Socket socket;
    /** The id of the attached connection (-1 none). */
    public volatile int channelId;
    public SIPProvider provider;
    public volatile boolean failed;
    public volatile boolean running;

    public StreamReceiver(String name) {
        super(name);
    }

    public synchronized void attachSocket(Socket socket, int channelId) {
        this.socket = socket;
        this.channelId = channelId;
        failed = false;
        notify();
    }
}
