package app.transport;

import com.elvalio.itelmobiledialer.util.ByteArray;

import java.io.IOException;
import java.net.Socket;

/**
 * A signalling transport whose connections a ConnectionProvider keeps ready. SipStreamTransport
 * carries SIP over its stream; the other channels only hand out connections, so they keep the
 * defaults.
 */
public interface SignallingChannel {
    default void stop() {
    }

    default boolean isRunning() {
        return false;
    }

    default void reset() {
    }

    default void send(ByteArray data) throws IOException {
        throw new IOException("this channel carries no messages");
    }

    default Socket connect() throws IOException {
        throw new IOException("this channel opens no stream");
    }
}
