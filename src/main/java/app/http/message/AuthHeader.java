package app.http.message;

import java.util.Collection;

import org.apache.http.client.config.RequestConfig;

/**
 * An authentication challenge kind: the status that asks for it and the header that carries it,
 * with the request config's preferred schemes for it.
 */
public abstract class AuthHeader {
    public final int challengeCode;
    public final String headerName;

    public AuthHeader(int challengeCode, String headerName) {
        this.challengeCode = challengeCode;
        this.headerName = headerName;
    }

    public abstract Collection getHeaderValues(RequestConfig config);
}
