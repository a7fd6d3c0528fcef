package app.sip.transport;

import app.transport.SignallingChannel;

import com.elvalio.itelmobiledialer.signalling.SIPProvider;

import java.io.IOException;
import java.net.Socket;
import java.util.concurrent.ArrayBlockingQueue;

/** The TCP signalling sockets ConnectionProvider mode 7 keeps ready (and PingThread opens). */
public final class TcpSender implements SignallingChannel {
    public final ArrayBlockingQueue socketQueue = new ArrayBlockingQueue(1);

    /** A socket connected to the switch's stream port; ping sockets also time out their reads (10 s). */
    public static Socket openSocket(boolean ping) throws IOException {
        Socket s = new Socket();
        s.connect(SIPProvider.serverAddress, 2000);
        s.setTcpNoDelay(true);
        if (ping) {
            s.setSoTimeout(10000);
        }
        return s;
    }
}
