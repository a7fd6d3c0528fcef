package app.http.message;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.utils.URIUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpParams;

import app.http.HttpRequestInfo;

/**
 * The app's HTTP client: the library's DefaultHttpClient, which also sends the app's own request
 * objects to the host their URI names.
 */
public final class HttpExecutor extends DefaultHttpClient {

    public HttpExecutor(HttpParams params) {
        super(params);
    }

    public final HttpResponse execute(HttpRequestInfo request) throws IOException {
        return execute(URIUtils.extractHost(request.getUri()), request);
    }
}
