package app.http;

import java.net.URI;

public final class PostRequest extends BaseEntityRequest {

    /**
     * URI.create throws IllegalArgumentException on a malformed string.
     */
    public PostRequest(String str) {
        this.uri = URI.create(str);
    }

    @Override
    public String getMethod() {
        return "POST";
    }
}
