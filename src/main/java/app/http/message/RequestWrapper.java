/*
 * Wraps an HttpRequest in a separate message that can be edited. It takes the request's params and
 * headers and fixes a URI, method and protocol version. These come from the HttpRequestInfo
 * interface when the request has it, and otherwise are parsed from its request line.
 * getRequestLine rebuilds a line from these fields, so a changed uri shows in later lines.
 * resetHeaders brings back the wrapped request's headers after edits.
 */
package app.http.message;

import org.apache.http.ProtocolException;
import org.apache.http.ProtocolVersion;
import org.apache.http.HttpRequest;
import org.apache.http.RequestLine;
import org.apache.http.message.AbstractHttpMessage;
import org.apache.http.message.BasicRequestLine;

import java.net.URI;
import java.net.URISyntaxException;

import app.http.HttpRequestInfo;

public class RequestWrapper extends AbstractHttpMessage implements HttpRequestInfo {

    public final HttpRequest request;
    public URI uri;
    public final String method;
    public ProtocolVersion protocolVersion;
    public int counter;

    public RequestWrapper(final HttpRequest request) throws ProtocolException {
        this.request = request;

        // Params and headers are taken from the wrapped request here; resetHeaders later reloads
        // the headers from the same source.
        this.setParams(request.getParams());

        this.setHeaders(request.getAllHeaders());

        if (request instanceof HttpRequestInfo) {
            final HttpRequestInfo requestInfo = (HttpRequestInfo) request;
            this.uri = requestInfo.getUri();
            this.method = requestInfo.getMethod();
            // Left null so that getProtocolVersion() derives it from the params on first use.
            this.protocolVersion = null;
        } else {
            final RequestLine requestLine = request.getRequestLine();

            try {
                // A request-line URI that does not parse makes construction fail with a
                // ProtocolException, so uri is never left unset on this path.
                this.uri = new URI(requestLine.getUri());
            } catch (URISyntaxException uriSyntaxException) {
                throw new ProtocolException("Invalid request URI: " + requestLine.getUri(),
                        uriSyntaxException);
            }

            this.method = requestLine.getMethod();
            this.protocolVersion = request.getProtocolVersion();
        }

        this.counter = 0;
    }

    public boolean isRepeatable() {
        return true;
    }

    /**
     * The group is cleared before it is refilled, so any header added to the wrapper since
     * construction is dropped rather than kept next to the originals.
     */
    public final void resetHeaders() {
        this.headergroup.clear();
        this.setHeaders(this.request.getAllHeaders());
    }

    @Override
    public final boolean isAborted() {
        return false;
    }

    @Override
    public final BasicRequestLine getRequestLine() {
        final ProtocolVersion protocolVersion = this.getProtocolVersion();
        final URI uri = this.uri;
        String uriAscii = null;
        if (uri != null) {
            uriAscii = uri.toASCIIString();
        }
        // An absent or empty URI becomes "/"; for example, an empty uri with method GET and
        // version HTTP/1.1 yields the line "GET / HTTP/1.1".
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
    public final ProtocolVersion getProtocolVersion() {
        // The version is computed on first use and cached. It is null only on the HttpRequestInfo
        // path; other requests keep the version read in the constructor.
        if (this.protocolVersion == null) {
            this.protocolVersion = org.apache.http.params.HttpProtocolParams
                    .getVersion(this.getParams());
        }
        return this.protocolVersion;
    }

}
