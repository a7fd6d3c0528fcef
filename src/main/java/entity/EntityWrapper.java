package entity;

import com.elvalio.http.Header;
import com.elvalio.http.HttpEntity;

import java.io.IOException;
import java.io.OutputStream;

import support.NetworkUtil;

/**
 * Base for decorators: every call goes to the wrapped entity unless a subclass overrides it.
 */
public abstract class EntityWrapper implements HttpEntity {
    public final HttpEntity wrapped;

    public EntityWrapper(HttpEntity entity) {
        NetworkUtil.require("Wrapped entity", entity);
        this.wrapped = entity;
    }

    @Override
    public final Header getContentEncoding() {
        // The header getters are final, so no subclass can change the encoding or type.
        return this.wrapped.getContentEncoding();
    }

    @Override
    public final Header getContentType() {
        return this.wrapped.getContentType();
    }

    @Override
    public boolean isChunked() {
        return this.wrapped.isChunked();
    }

    @Override
    public boolean isRepeatable() {
        return this.wrapped.isRepeatable();
    }

    @Override
    public long getContentLength() {
        return this.wrapped.getContentLength();
    }

    @Override
    public boolean isStreaming() {
        return this.wrapped.isStreaming();
    }

    @Override
    public void writeTo(OutputStream outStream) throws IOException {
        this.wrapped.writeTo(outStream);
    }
}
