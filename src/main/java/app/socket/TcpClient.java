package app.socket;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * A TCP connection that sendAndReceive turns into TLS, naming a service host in the handshake
 * (SslSocketThread's directory query, ConnectionProvider mode 5).
 */
public final class TcpClient {
    public Socket socket;
    /** The server answered the handshake. */
    public boolean received;
    private InetSocketAddress address;

    public void connect(InetSocketAddress address, int timeoutMs) throws IOException {
        this.address = address;
        socket = new Socket();
        socket.connect(address, timeoutMs);
    }

    /** The TLS handshake naming host; 1 when the server answered it. */
    public int sendAndReceive(String host) throws IOException {
        socket = SslClient.handshake(socket, address, host);
        received = true;
        return 1;
    }

    public void write(byte[] bytes, int offset, int length) throws IOException {
        socket.getOutputStream().write(bytes, offset, length);
        socket.getOutputStream().flush();
    }

    /** One read of the answer into buffer; its length. */
    public int readRecord(byte[] buffer) throws IOException {
        return Math.max(0, socket.getInputStream().read(buffer));
    }

    /** readRecord without the padding framing: a 4-byte prefix whose bytes 2-3 give the padding that follows the payload. */
    public int readPadded(byte[] buffer) throws IOException {
        return HandshakeClient.stripPadding(buffer, readRecord(buffer));
    }

    public void close() throws IOException {
        socket.close();
    }
}
