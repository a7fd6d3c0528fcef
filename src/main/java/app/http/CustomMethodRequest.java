/*
 * Request with a body whose method name is the constructor's string, returned unchanged.
 */
package app.http;

public final class CustomMethodRequest extends BaseEntityRequest {

    public final String method;

    public CustomMethodRequest(String method) {
        this.method = method;
    }

    @Override
    public String getMethod() {
        return this.method;
    }
}
