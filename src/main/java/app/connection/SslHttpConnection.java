/*
 * An HTTP client connection with address details that also exposes the SSL session it runs over.
 */
package app.connection;

import org.apache.http.HttpClientConnection;
import org.apache.http.HttpInetConnection;

import javax.net.ssl.SSLSession;

public interface SslHttpConnection extends HttpClientConnection, HttpInetConnection {
    SSLSession getSslSession();
}
