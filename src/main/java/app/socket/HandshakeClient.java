package app.socket;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * The handshake/stream transport to the tunnel server (written by the engine's owner); here only
 * the members the tunnelled send (SignalingTask mode 1) uses, over a plain TCP stream.
 */
public final class HandshakeClient {
    public Socket socket;

    public void connect(InetSocketAddress address) throws IOException {
        socket = new Socket();
        socket.connect(address, 5000);
        socket.setSoTimeout(5000);
    }

    public void write(byte[] bytes, int offset, int length) throws IOException {
        socket.getOutputStream().write(bytes, offset, length);
    }

    /** One read of the answer into buffer; its length. */
    public int readRecord(byte[] buffer) throws IOException {
        InputStream in = socket.getInputStream();
        return Math.max(0, in.read(buffer));
    }

    public void setTimeout(int ms) throws IOException {
        socket.setSoTimeout(ms);
    }

    /** readRecord without the padding framing: a 4-byte prefix whose bytes 2-3 give the padding that follows the payload. */
    public int readPadded(byte[] buffer) throws IOException {
        return stripPadding(buffer, readRecord(buffer));
    }

    /** The payload of a padded record of n bytes in buffer, moved to its start; its length (0 when the record is short). */
    static int stripPadding(byte[] buffer, int n) {
        int length = n - (((buffer[2] & 255) << 8) | (buffer[3] & 255)) - 4;
        if (n < 4 || length < 0) {
            return 0;
        }
        System.arraycopy(buffer, 4, buffer, 0, length);
        return length;
    }

    public void close() throws IOException {
        socket.close();
    }
}
