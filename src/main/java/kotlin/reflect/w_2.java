package kotlin.reflect;

import com.elvalio.itelmobiledialer.util.ByteArray;

import java.nio.charset.StandardCharsets;

import com.bumptech.glide.d_2;

/** The money-transfer request helpers: one (tag, length, value) field and the request digest. */
public final class w_2 {
    private w_2() {
    }

    /** Appends tag (2 bytes), value length (2 bytes) and the value, big-endian. */
    public static void a(String value, ByteArray buffer, int tag) {
        byte[] bytes = (value == null ? "" : value).getBytes(StandardCharsets.UTF_8);
        buffer.appendByte(tag >> 8).appendByte(tag & 255);
        buffer.appendByte(bytes.length >> 8).appendByte(bytes.length & 255);
        buffer.append(bytes);
    }

    /** Digest of the parts joined in order (nonce, user, password). */
    public static String p(String[] parts) {
        StringBuilder joined = new StringBuilder();
        for (String part : parts) {
            joined.append(part == null ? "" : part);
        }
        return d_2.p(joined.toString());
    }
}
