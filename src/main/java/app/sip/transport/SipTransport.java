package app.sip.transport;

import app.socket.HandshakeClient;
import app.socket.ProtocolSocket;
import app.transport.SignallingChannel;

import com.elvalio.itelmobiledialer.signalling.SIPProvider;

import java.io.IOException;
import java.util.concurrent.ArrayBlockingQueue;

/** The connection queue of the handshake transports (ConnectionProvider modes 1, 3 and 5). */
public final class SipTransport implements SignallingChannel {
    /** One ready connection: a ProtocolSocket, HandshakeClient or TcpClient, by the provider's mode. */
    public final ArrayBlockingQueue queue = new ArrayBlockingQueue(1);

    public static ProtocolSocket openTcpSocket() throws IOException {
        ProtocolSocket s = new ProtocolSocket();
        s.connect(SIPProvider.serverAddress, 2000);
        return s;
    }

    public static HandshakeClient openSwitchSocket() throws IOException {
        HandshakeClient c = new HandshakeClient();
        c.connect(SIPProvider.serverAddress);
        return c;
    }
}
