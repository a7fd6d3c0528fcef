/*
 * Adds the method name, target URI and abort state to HttpRequest.
 */
package app.http;

import org.apache.http.HttpRequest;

import java.net.URI;

public interface HttpRequestInfo extends HttpRequest {

    String getMethod();

    URI getUri();

    boolean isAborted();
}
