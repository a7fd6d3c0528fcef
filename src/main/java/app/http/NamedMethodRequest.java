/*
 * Request without a body whose method name is the string given at construction.
 */
package app.http;

public final class NamedMethodRequest extends AbstractRequest {

    public final String method;

    public NamedMethodRequest(String methodVerb) {
        this.method = methodVerb;
    }

    @Override
    public String getMethod() {
        return this.method;
    }
}
