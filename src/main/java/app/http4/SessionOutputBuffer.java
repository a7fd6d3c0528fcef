/*
 * Declares an HTTP session output sink that writes bytes, strings and character buffers, flushes
 * buffered output, and reports transport metrics.
 */
package app.http4;

import org.apache.http.io.HttpTransportMetrics;

import org.apache.http.util.CharArrayBuffer;

import java.io.IOException;

public interface SessionOutputBuffer {

    void writeString(String message) throws IOException;

    void writeCharBuffer(CharArrayBuffer buffer) throws IOException;

    void flush() throws IOException;

    void write(int b) throws IOException;

    void write(byte[] buffer, int offset, int length) throws IOException;

    HttpTransportMetrics getMetrics();
}
