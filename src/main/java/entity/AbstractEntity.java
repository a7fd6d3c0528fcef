/*
 * Base HttpEntity that keeps its content type, content encoding and chunked flag in public fields,
 * which subclasses or callers set directly; the final getters only return them. consumeContent
 * does nothing, and toString builds a bracketed summary from those fields and getContentLength.
 */
package entity;

import org.apache.http.Header;
import org.apache.http.HttpEntity;

public abstract class AbstractEntity implements HttpEntity {
    public Header contentEncoding;
    public boolean chunked;
    public Header contentType;

    @Override
    public final Header getContentEncoding() {
        return contentEncoding;
    }

    @Override
    public void consumeContent() {
    }

    @Override
    public final boolean isChunked() {
        return chunked;
    }

    @Override
    public final Header getContentType() {
        return contentType;
    }

    @Override
    public final String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append('[');
        if (contentType != null) {
            stringBuilder.append("Content-Type: ");
            stringBuilder.append(contentType.getValue());
            stringBuilder.append(',');
        }
        if (contentEncoding != null) {
            stringBuilder.append("Content-Encoding: ");
            stringBuilder.append(contentEncoding.getValue());
            stringBuilder.append(',');
        }
        // A negative length means unknown and is left out, so the type, encoding and length parts
        // appear only when present; for example, type text/plain, length 12 and not chunked give
        // [Content-Type: text/plain,Content-Length: 12,Chunked: false].
        long contentLength = getContentLength();
        if (contentLength >= 0) {
            stringBuilder.append("Content-Length: ");
            stringBuilder.append(contentLength);
            stringBuilder.append(',');
        }
        stringBuilder.append("Chunked: ");
        stringBuilder.append(chunked);
        stringBuilder.append(']');
        return stringBuilder.toString();
    }
}
