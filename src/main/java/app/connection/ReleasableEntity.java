/*
 * Pairs an HttpEntity with the managed connection it is read from, so that consuming the content
 * releases that connection. getContent hands out ManagedInputStream instances that call back into
 * this object, and writeTo does the same release itself after copying. The reusable flag, fixed at
 * construction, decides whether the connection is drained and marked reusable or marked not
 * reusable.
 */
package app.connection;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.HttpEntity;

import entity.EntityWrapper;

import org.apache.http.util.Args;

import org.apache.http.util.EntityUtils;

import org.apache.http.conn.ManagedClientConnection;

public final class ReleasableEntity extends EntityWrapper {
    public ManagedClientConnection connection;
    public final boolean reusable;

    /**
     * The connection must be non-null here. releaseConnection later sets it to null, after which
     * writeTo skips its release step.
     */
    public ReleasableEntity(HttpEntity wrapped, ManagedClientConnection connection, boolean reuseable) {
        super(wrapped);
        Args.notNull(connection, "Connection");
        this.connection = connection;
        this.reusable = reuseable;
    }

    @Override // org.apache.http.HttpEntity
    public final boolean isRepeatable() {
        // The content comes from a live connection that is released after one read, so it cannot
        // be produced twice.
        return false;
    }

    @Override // entity.EntityWrapper, org.apache.http.HttpEntity
    public final InputStream getContent() throws IOException {
        return new ManagedInputStream(this.wrapped.getContent(), this);
    }

    @Override // entity.EntityWrapper, org.apache.http.HttpEntity
    public final void writeTo(OutputStream outstream) throws IOException {
        super.writeTo(outstream);
        if (this.connection == null) {
            return;
        }
        try {
            if (this.reusable) {
                // Reads off any content still left in the wrapped entity before the connection is
                // marked reusable.
                EntityUtils.consume(this.wrapped);
                this.connection.markReusable();
            } else {
                this.connection.unmarkReusable();
            }
        } finally {
            releaseConnection();
        }
    }

    /**
     * Clearing the field in finally releases the connection at most once, even if
     * releaseConnection throws.
     */
    public final void releaseConnection() throws IOException {
        if (this.connection != null) {
            try {
                this.connection.releaseConnection();
            } finally {
                this.connection = null;
            }
        }
    }
}
