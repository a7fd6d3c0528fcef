/*
 * Request without a body that reports GET for method 0 and HEAD for any other value. The URI
 * constructor always picks GET; the int one leaves uri null, giving target "/".
 */
package app.http;

import java.net.URI;

public final class GetOrHeadRequest extends AbstractRequest {

    public final int method;

    public GetOrHeadRequest(URI requestUri) {
        super();
        this.method = 0;
        this.uri = requestUri;
    }

    public GetOrHeadRequest(int method) {
        super();
        this.method = method;
    }

    @Override
    public String getMethod() {
        switch (this.method) {
            case 0:
                return "GET";
            default:
                return "HEAD";
        }
    }
}
