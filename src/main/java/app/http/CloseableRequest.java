package app.http;

import com.elvalio.http.m_2;

import java.io.Closeable;

/**
 * A request type that can also be released through Closeable.close().
 */
public interface CloseableRequest extends m_2, Closeable {}
