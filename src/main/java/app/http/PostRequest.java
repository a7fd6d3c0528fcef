/*
 * POST request with a body; URI.create parses the string and throws on bad syntax.
 */
package app.http;

import java.net.URI;

public final class PostRequest extends BaseEntityRequest {

    public PostRequest(String uri) {
        this.uri = URI.create(uri);
    }

    @Override
    public String getMethod() {
        return "POST";
    }
}
