package app.codec;

import com.elvalio.itelmobiledialer.util.ByteArray;

import java.io.IOException;
import java.net.Socket;

/**
 * The MQTT-style stream transport's encoding (SipStreamTransport mode 0). Its algorithm is not in
 * the tree, so this transport cannot carry messages: no socket is valid and encode refuses.
 */
public final class ByteCodec {
    public static int encode(ByteArray data) throws IOException {
        throw new IOException("MQTT stream encoding not available");
    }

    /** The "507" media framing (ReceiverThread): not in the tree, so it refuses. */
    public static int readFrame(java.io.InputStream in, byte[] buffer, int offset) throws IOException {
        throw new IOException("\"507\" framing not available");
    }

    public static boolean isValid(Socket socket) {
        return false;
    }
}
