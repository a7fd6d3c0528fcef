package app.socket;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

/** One signalling packet through the tunnel server: a TCP record of a 2-byte length and the body each way. */
public final class HandshakeClient {
    public Socket socket;

    public void connect(InetSocketAddress address) throws IOException {
        socket = new Socket();
        socket.connect(address, 3000);
        socket.setSoTimeout(10000);
    }

    public void write2(byte[] buf, int off, int len) throws IOException {
        OutputStream out = socket.getOutputStream();
        out.write(new byte[] {(byte) (len >> 8), (byte) len});
        out.write(buf, off, len);
        out.flush();
    }

    public int readRecord(byte[] into) throws IOException {
        DataInputStream in = new DataInputStream(socket.getInputStream());
        int n = in.readUnsignedShort();
        in.readFully(into, 0, n);
        socket.close();
        return n;
    }
}
