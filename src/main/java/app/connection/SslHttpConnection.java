package app.connection;

import com.elvalio.http.ClientConnection;
import com.elvalio.http.ConnectionInfo;

import javax.net.ssl.SSLSession;

/**
 * A client connection that also exposes the TLS session negotiated on it.
 */
public interface SslHttpConnection extends ClientConnection, ConnectionInfo {
    SSLSession getSslSession();
}
