/*
 * Wraps another HttpEntity in one of two modes, fixed by which constructor is used. Mode 0 may
 * copy the wrapped content into a byte array, then serves writes, reads and length from that
 * array, and otherwise passes calls through. Mode 1 keeps a ConsumeTrackingStream and sets its
 * consumed flag whenever content is read or written, delegating everything else. bufferedContent
 * holds either a byte array, null or that stream, so each method switches on mode before casting
 * it.
 */
package entity;

import app.http.message.ConsumeTrackingStream;

import org.apache.http.HttpEntity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class BufferedEntity extends EntityWrapper {
    public final Object bufferedContent;
    public final int mode;

    public BufferedEntity(HttpEntity entity) throws IOException {
        super(entity);
        this.mode = 0;
        // A non-repeatable source, or one of unknown length, is read fully into memory here. A
        // repeatable source with a known length stays unbuffered, leaving bufferedContent null for
        // the pass-through branches below.
        if (!entity.isRepeatable() || entity.getContentLength() < 0) {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            entity.writeTo(byteArrayOutputStream);
            byteArrayOutputStream.flush();
            bufferedContent = byteArrayOutputStream.toByteArray();
            return;
        }
        bufferedContent = null;
    }

    public BufferedEntity(ConsumeTrackingStream consumeTrackingStream, HttpEntity entity) {
        super(entity);
        this.mode = 1;
        this.bufferedContent = consumeTrackingStream;
    }

    @Override
    public final void writeTo(OutputStream outputStream) throws IOException {
        switch (mode) {
            case 0:
                byte[] bytes = (byte[]) bufferedContent;
                if (bytes != null) {
                    outputStream.write(bytes);
                    return;
                } else {
                    super.writeTo(outputStream);
                    return;
                }
            // The consumed flag is set before delegating, so it stays set even if the write then
            // fails.
            default:
                ((ConsumeTrackingStream) bufferedContent).consumed = true;
                super.writeTo(outputStream);
        }
    }

    @Override
    public boolean isChunked() {
        switch (mode) {
            case 0:
                // A buffered copy has a known length, so it never reports chunked; without a
                // buffer the wrapped entity decides.
                return this.bufferedContent == null && wrapped.isChunked();
            default:
                return super.isChunked();
        }
    }

    @Override
    public boolean isStreaming() {
        switch (mode) {
            case 0:
                return this.bufferedContent == null && super.isStreaming();
            default:
                return super.isStreaming();
        }
    }

    @Override
    public boolean isRepeatable() {
        switch (mode) {
            case 0:
                // Mode 0 reports repeatable even when unbuffered, which holds because the
                // constructor leaves only repeatable sources unbuffered.
                return true;
            default:
                return super.isRepeatable();
        }
    }

    @Override
    public final InputStream getContent() throws IOException {
        switch (mode) {
            case 0:
                byte[] bytes = (byte[]) bufferedContent;
                return bytes != null ? new ByteArrayInputStream(bytes) : wrapped.getContent();
            default:
                ((ConsumeTrackingStream) bufferedContent).consumed = true;
                return wrapped.getContent();
        }
    }

    @Override
    public long getContentLength() {
        switch (mode) {
            case 0:
                byte[] bytes = (byte[]) bufferedContent;
                return bytes != null ? bytes.length : super.getContentLength();
            default:
                return super.getContentLength();
        }
    }
}
