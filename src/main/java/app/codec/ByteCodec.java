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

    public static boolean isValid(Socket socket) {
        return false;
    }
}
