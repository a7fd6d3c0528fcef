package app.connection;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import com.elvalio.http.HttpEntity;

import entity.EntityWrapper;

import s6.NetworkUtil;

import util.ByteCodec;

import v4.ManagedConnection;

/**
 * This wraps an entity so that consuming it returns its connection. The connection field becomes
 * null once released.
 */
public final class ReleasableEntity extends EntityWrapper {
    public ManagedConnection connection;
    public final boolean reusable;

    public ReleasableEntity(HttpEntity wrapped, ManagedConnection connection, boolean reuseable) {
        super(wrapped);
        NetworkUtil.checkNotNull("Connection", connection);
        this.connection = connection;
        this.reusable = reuseable;
    }

    @Override // com.elvalio.http.HttpEntity
    public final boolean isRepeatable() {
        // The content is a live stream tied to one connection, so it cannot be read twice.
        return false;
    }

    @Override // entity.EntityWrapper, com.elvalio.http.HttpEntity
    public final InputStream getContent() {
        // The returned stream releases the connection through this entity at end of stream, on
        // close, or by abort.
        return new ManagedInputStream(this.wrapped.getContent(), this);
    }

    @Override // entity.EntityWrapper, com.elvalio.http.HttpEntity
    public final void writeTo(OutputStream outstream) throws IOException {
        super.writeTo(outstream);
        if (this.connection == null) {
            return;
        }
        try {
            if (this.reusable) {
                // The rest of the body is drained so the connection is left clean for reuse.
                ByteCodec.consume(this.wrapped);
                this.connection.reusable = true;
            } else {
                this.connection.reusable = false;
            }
        } finally {
            // Release runs even when draining throws.
            releaseConnection();
        }
    }

    public final void releaseConnection() {
        if (this.connection != null) {
            try {
                this.connection.release();
            } finally {
                // Nulling in finally makes a second release a no-op, even when the first release
                // threw.
                this.connection = null;
            }
        }
    }
}
