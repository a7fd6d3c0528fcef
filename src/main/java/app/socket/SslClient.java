package app.socket;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

import javax.net.ssl.SNIHostName;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/** A TLS connection to the switch's secure signalling port (read by ConnectionReaderThread). */
public final class SslClient {
    /** The TLS sockets' factory: the platform's trust unless set (e.g. to trust a test switch). */
    public static SSLSocketFactory socketFactory;

    public Socket socket;

    static SSLSocketFactory factory() {
        return socketFactory != null ? socketFactory : (SSLSocketFactory) SSLSocketFactory.getDefault();
    }

    /** Connects to address and completes the TLS handshake, naming serverName when given. */
    static SSLSocket handshake(Socket plain, InetSocketAddress address, String serverName) throws IOException {
        SSLSocket ssl = (SSLSocket) factory().createSocket(plain, address.getHostString(), address.getPort(), true);
        if (serverName != null && serverName.length() > 0) {
            SSLParameters params = ssl.getSSLParameters();
            params.setServerNames(java.util.Collections.singletonList(new SNIHostName(serverName)));
            ssl.setSSLParameters(params);
        }
        ssl.startHandshake();
        return ssl;
    }

    public void connect(InetSocketAddress address, int timeoutMs, String serverName) throws IOException {
        Socket plain = new Socket();
        plain.connect(address, timeoutMs);
        plain.setTcpNoDelay(true);
        socket = handshake(plain, address, serverName);
    }

    public int read(byte[] buffer, int offset, int length) throws IOException {
        return socket.getInputStream().read(buffer, offset, length);
    }

    public void write(byte[] bytes, int offset, int length) throws IOException {
        socket.getOutputStream().write(bytes, offset, length);
        socket.getOutputStream().flush();
    }

    public void close() throws IOException {
        socket.close();
    }
}
