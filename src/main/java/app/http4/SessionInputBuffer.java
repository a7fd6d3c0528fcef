/*
 * Declares an HTTP session input source: raw byte reads, line reads into a CharArrayBuffer, a
 * timed availability check, and transport metrics.
 */
package app.http4;

import org.apache.http.io.HttpTransportMetrics;

import org.apache.http.util.CharArrayBuffer;

import java.io.IOException;

public interface SessionInputBuffer {

    int read(byte[] buffer, int offset, int length) throws IOException;

    int read() throws IOException;

    int readLine(CharArrayBuffer buffer) throws IOException;

    boolean hasDataAvailable(int readTimeout) throws IOException;

    HttpTransportMetrics getMetrics();
}
