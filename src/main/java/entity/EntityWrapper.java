/*
 * Base decorator for HttpEntity that forwards each method it implements to the entity given at
 * construction; getContent is left to subclasses. Content encoding and type are final, so
 * subclasses can change flags, length, streaming, consuming and writing but not those headers.
 */
package entity;

import org.apache.http.Header;
import org.apache.http.HttpEntity;

import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.util.Args;

public abstract class EntityWrapper implements HttpEntity {
    public final HttpEntity wrapped;

    public EntityWrapper(HttpEntity entity) {
        // Args.notNull rejects a null entity with IllegalArgumentException, so wrapped is never
        // null in the methods below.
        Args.notNull(entity, "Wrapped entity");
        this.wrapped = entity;
    }

    @Override
    public final Header getContentEncoding() {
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
    public void consumeContent() throws IOException {
        this.wrapped.consumeContent();
    }

    @Override
    public void writeTo(OutputStream outStream) throws IOException {
        this.wrapped.writeTo(outStream);
    }
}
