/*
 * Type that is both an HTTP response and Closeable, adding no members.
 */
package app.http;

import org.apache.http.HttpResponse;

import java.io.Closeable;

public interface CloseableRequest extends HttpResponse, Closeable {}
