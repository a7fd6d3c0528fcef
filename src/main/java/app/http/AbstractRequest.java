/*
 * Base for HTTP requests on the Apache HttpCore message model. Subclasses supply only getMethod,
 * while this class keeps the URI, protocol version, request config and cancellation state, and
 * builds the request line from them. A null or empty URI gives the target "/", and a missing
 * version falls back to the one in the message params.
 */
package app.http;

import org.apache.http.client.config.RequestConfig;
import org.apache.http.message.AbstractHttpMessage;
import app.task.CancelAction;
import org.apache.http.client.utils.CloneUtils;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.HttpRequest;
import org.apache.http.ProtocolVersion;
import org.apache.http.message.BasicRequestLine;

import java.net.URI;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

public abstract class AbstractRequest extends AbstractHttpMessage implements HttpRequestInfo, Cloneable, HttpRequest {

    public ProtocolVersion protocolVersion;
    public URI uri;
    public RequestConfig config;
    public final AtomicReference cancelHandler = new AtomicReference(null);
    public final AtomicBoolean aborted = new AtomicBoolean(false);

    /**
     * Both setters store a new CancelAction(13) only while aborted is false; once aborted is set,
     * the stored handler is left as it is.
     */
    public final void setDefaultCancelHandler() {
        final CancelAction handler = new CancelAction(13);
        if (!this.aborted.get()) {
            this.cancelHandler.set(handler);
        }
    }

    public final void setAltCancelHandler() {
        final CancelAction handler = new CancelAction(13);
        if (!this.aborted.get()) {
            this.cancelHandler.set(handler);
        }
    }

    @Override
    public abstract String getMethod();

    @Override
    public final boolean isAborted() {
        return this.aborted.get();
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // super.clone copies fields shallowly, so headers and params are replaced with copies
        // here. uri, config and both atomics stay shared with the original, abort state included.
        final AbstractRequest abstractRequest = (AbstractRequest) super.clone();
        abstractRequest.headergroup = CloneUtils.cloneObject(this.headergroup);
        abstractRequest.params = CloneUtils.cloneObject(this.params);
        return abstractRequest;
    }

    @Override
    public final BasicRequestLine getRequestLine() {
        final String method = getMethod();
        final ProtocolVersion protocolVersion = getProtocolVersion();
        String asciiString;
        String uriString = this.uri != null ? this.uri.toASCIIString() : null;
        if (uriString != null && !uriString.isEmpty()) {
            asciiString = uriString;
        } else {
            asciiString = "/";
        }
        return new BasicRequestLine(method, asciiString, protocolVersion);
    }

    @Override
    public final URI getUri() {
        return this.uri;
    }

    @Override
    public final ProtocolVersion getProtocolVersion() {
        if (this.protocolVersion != null) {
            return this.protocolVersion;
        }
        return HttpProtocolParams.getVersion(getParams());
    }

    @Override
    public final String toString() {
        return getMethod() + " " + this.uri + " " + getProtocolVersion();
    }


}
