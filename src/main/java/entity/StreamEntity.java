/*
 * Non-repeatable entity backed by an InputStream and a length, both set through public fields
 * before use. getContent returns that same stream on each call, and writeTo copies it to the
 * output in 4096-byte chunks until end of stream.
 */
package entity;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.impl.io.EmptyInputStream;
import org.apache.http.util.Asserts;

public final class StreamEntity extends AbstractEntity {
    /**
     * -1 means unknown, and AbstractEntity.toString then omits the length.
     */
    public long contentLength = -1;
    public InputStream inputStream;

    @Override
    public final boolean isRepeatable() {
        return false;
    }

    @Override
    public final long getContentLength() {
        return contentLength;
    }

    @Override
    public final boolean isStreaming() {
        // EmptyInputStream.INSTANCE counts as no live stream.
        return inputStream != null && inputStream != EmptyInputStream.INSTANCE;
    }

    @Override
    public final InputStream getContent() {
        // Asserts.check throws IllegalStateException when no stream has been set, so both
        // getContent and writeTo fail at once.
        Asserts.check(inputStream != null, "Content has not been provided");
        return inputStream;
    }

    @Override
    public final void writeTo(OutputStream outputStream) throws IOException {
        InputStream content = getContent();
        try {
            byte[] buffer = new byte[4096];
            while (true) {
                int read = content.read(buffer);
                if (read != -1) {
                    outputStream.write(buffer, 0, read);
                } else {
                    return;
                }
            }
        } finally {
            // Closing in finally releases the stream even when a read or write throws, and leaves
            // it closed for any later call.
            content.close();
        }
    }
}
