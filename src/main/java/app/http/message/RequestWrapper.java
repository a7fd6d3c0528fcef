package app.http.message;

import com.elvalio.http.ProtocolException;
import com.elvalio.http.ProtocolVersion;
import com.elvalio.http.b_2;
import com.elvalio.http.k_2;
import com.elvalio.http.message.BasicRequestLine;
import com.elvalio.http.message.HeaderGroup;

import java.net.URI;
import java.net.URISyntaxException;

import app.http.HttpRequestInfo;
import app.http.base.AbstractMessage;

/**
 * Copies the headers, URI, method and version at construction, so they can be edited without
 * touching the wrapped request.
 */
public class RequestWrapper extends AbstractMessage implements HttpRequestInfo {

    public final k_2 request;
    public URI uri;
    public final String method;
    public ProtocolVersion protocolVersion;
    public int counter;

    public RequestWrapper(final k_2 request) throws ProtocolException {
        this.request = request;

        final AbstractMessage message = (AbstractMessage) request;
        this.setParams(message.getParams());

        // Header copy, not a shared group; resetHeaders() repeats this to discard later edits.
        b_2[] headerArray = ((HeaderGroup) message.headers).getAllHeaders();
        ((HeaderGroup) this.headers).setHeaders(headerArray);

        if (request instanceof HttpRequestInfo) {
            final HttpRequestInfo requestInfo = (HttpRequestInfo) request;
            this.uri = requestInfo.getUri();
            this.method = requestInfo.getMethod();
            // Left null so that i() derives it from the params on first use.
            this.protocolVersion = null;
        } else {
            final BasicRequestLine requestLine = request.d();

            try {
                // A URI that does not parse is rethrown as ProtocolException carrying the bad
                // text.
                this.uri = new URI(requestLine.getUri());
            } catch (URISyntaxException uriSyntaxException) {
                throw new ProtocolException("Invalid request URI: " + requestLine.getUri(),
                        uriSyntaxException);
            }

            this.method = requestLine.getMethod();
            this.protocolVersion = request.i();
        }

        this.counter = 0;
    }

    public boolean isRepeatable() {
        return true;
    }

    public final void resetHeaders() {
        ((HeaderGroup) this.headers).clear();
        b_2[] headerArray = ((HeaderGroup) ((AbstractMessage) this.request).headers).getAllHeaders();
        ((HeaderGroup) this.headers).setHeaders(headerArray);
    }

    @Override
    public final boolean isAborted() {
        return false;
    }

    @Override
    public final BasicRequestLine d() {
        final ProtocolVersion protocolVersion = this.i();
        final URI uri = this.uri;
        String uriAscii = null;
        if (uri != null) {
            uriAscii = uri.toASCIIString();
        }
        // A null or empty URI goes into the request line as "/".
        if (uriAscii == null || uriAscii.isEmpty()) {
            uriAscii = "/";
        }
        return new BasicRequestLine(this.method, uriAscii, protocolVersion);
    }

    @Override
    public final URI getUri() {
        return this.uri;
    }

    @Override
    public final String getMethod() {
        return this.method;
    }

    @Override
    public final ProtocolVersion i() {
        // Derived once from the params and cached; setting protocolVersion afterwards replaces it.
        if (this.protocolVersion == null) {
            this.protocolVersion = com.bumptech.glide.d_2
                    .o(this.getParams());
        }
        return this.protocolVersion;
    }

}
