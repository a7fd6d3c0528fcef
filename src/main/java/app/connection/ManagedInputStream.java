/*
 * Wraps a response body stream so that reaching end of data, closing it, or a failed read hands
 * the underlying client connection back through its ReleasableEntity owner. Reads pass through to
 * the wrapped stream. A negative result triggers closeIfEndOfStream, and an IOException triggers
 * abort before it is rethrown. Setting wrapped to null marks the connection as already handed
 * back, so later reads return -1 and later close or abort calls leave it alone. The closed flag is
 * separate: only close sets it, and after that ensureOpen throws.
 */
package app.connection;

import java.io.IOException;
import java.io.InputStream;
import java.net.SocketException;

import org.apache.http.util.Args;

public final class ManagedInputStream extends InputStream {
    public boolean closed;
    public final ReleasableEntity owner;
    public InputStream wrapped;

    public ManagedInputStream(InputStream in, ReleasableEntity managed) {
        Args.notNull(in, "Wrapped stream");
        this.wrapped = in;
        this.closed = false;
        this.owner = managed;
    }

    /**
     * Throws once close has run. Otherwise it reports whether a wrapped stream remains, which is
     * false after end of stream or abort, so callers return -1 or 0 instead of touching a released
     * connection.
     */
    public final boolean ensureOpen() throws IOException {
        if (this.closed) {
            throw new IOException("Attempted read on closed stream.");
        }
        return this.wrapped != null;
    }

    @Override // java.io.InputStream
    public final int read() throws IOException {
        if (!ensureOpen()) {
            return -1;
        }
        try {
            int read = this.wrapped.read();
            // Only a negative value triggers release, so ordinary bytes pass through untouched.
            closeIfEndOfStream(read);
            return read;
        } catch (IOException ex) {
            // A failed read aborts the connection instead of releasing it for reuse, then the
            // original exception still propagates to the caller.
            abort();
            throw ex;
        }
    }

    @Override // java.io.InputStream
    public final int read(byte[] b, int off, int len) throws IOException {
        if (!ensureOpen()) {
            return -1;
        }
        try {
            int count = this.wrapped.read(b, off, len);
            closeIfEndOfStream(count);
            return count;
        } catch (IOException ex) {
            abort();
            throw ex;
        }
    }

    @Override // java.io.InputStream
    public final int read(byte[] b) throws IOException {
        // A null array throws NullPointerException here on b.length, before any open check.
        return read(b, 0, b.length);
    }

    @Override // java.io.InputStream
    public final int available() throws IOException {
        if (ensureOpen()) {
            try {
                return this.wrapped.available();
            } catch (IOException ex) {
                abort();
                throw ex;
            }
        }
        return 0;
    }

    @Override // java.io.InputStream, java.io.Closeable, java.lang.AutoCloseable
    public final void close() throws IOException {
        // closed is set first, so even if the release below throws, any later read fails in
        // ensureOpen.
        this.closed = true;
        if (this.wrapped != null) {
            try {
                ReleasableEntity releasableEntity = this.owner;
                if (releasableEntity != null) {
                    try {
                        if (releasableEntity.connection != null) {
                            // Only a reusable owner closes the wrapped stream and then marks the
                            // connection reusable. A non-reusable one leaves the stream unclosed
                            // and marks the connection not reusable.
                            if (releasableEntity.reusable) {
                                // A socket error while closing only matters if the connection was still open.
                                boolean open = releasableEntity.connection.isOpen();
                                try {
                                    this.wrapped.close();
                                    releasableEntity.connection.markReusable();
                                } catch (SocketException ex) {
                                    if (open) {
                                        throw ex;
                                    }
                                }
                            } else {
                                releasableEntity.connection.unmarkReusable();
                            }
                        }
                    } finally {
                        // Releasing in finally returns the connection even when closing the stream
                        // or marking it throws.
                        releasableEntity.releaseConnection();
                    }
                } else {
                    // With no owner there is no connection to manage, so closing the wrapped
                    // stream is all that happens.
                    this.wrapped.close();
                }
            } finally {
                // Clearing wrapped in finally makes a second close, or a later abort, skip all
                // connection work.
                this.wrapped = null;
            }
        }
    }

    /**
     * Drops the connection through abortConnection instead of returning it for reuse. Unlike close
     * it leaves closed false, so later reads return -1 rather than throwing.
     */
    public final void abort() throws IOException {
        if (this.wrapped != null) {
            try {
                if (this.owner != null) {
                    if (this.owner.connection != null) {
                        this.owner.connection.abortConnection();
                    }
                } else {
                    this.wrapped.close();
                }
            } finally {
                this.wrapped = null;
            }
        }
    }

    public final void closeIfEndOfStream(int read) throws IOException {
        // Follows the same steps as close except the SocketException tolerance: a socket error
        // while closing the wrapped stream propagates after the connection is released.
        if (this.wrapped != null && read < 0) {
            try {
                if (this.owner != null) {
                    ReleasableEntity releasableEntity = this.owner;
                    try {
                        if (releasableEntity.connection != null) {
                            if (releasableEntity.reusable) {
                                this.wrapped.close();
                                releasableEntity.connection.markReusable();
                            } else {
                                releasableEntity.connection.unmarkReusable();
                            }
                        }
                    } finally {
                        releasableEntity.releaseConnection();
                    }
                } else {
                    this.wrapped.close();
                }
            } finally {
                this.wrapped = null;
            }
        }
    }
}
