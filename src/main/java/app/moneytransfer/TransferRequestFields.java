package app.moneytransfer;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * The money-transfer request helpers: one (tag, length, value) field and the request digest.
 * The packet buffer (the app's ByteArray) is reached through its public append(byte[]).
 */
public final class TransferRequestFields {
    private TransferRequestFields() {
    }

    /** Appends tag (2 bytes), value length (2 bytes) and the value, big-endian, to the buffer. */
    public static void appendField(String value, Object buffer, int tag) {
        byte[] bytes = (value == null ? "" : value).getBytes(StandardCharsets.UTF_8);
        byte[] field = new byte[4 + bytes.length];
        field[0] = (byte) (tag >> 8);
        field[1] = (byte) tag;
        field[2] = (byte) (bytes.length >> 8);
        field[3] = (byte) bytes.length;
        System.arraycopy(bytes, 0, field, 4, bytes.length);
        try {
            buffer.getClass().getMethod("append", byte[].class).invoke(buffer, (Object) field);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** Digest of the parts joined in order (nonce, user, password): lower-case hex MD5. */
    public static String digest(String[] parts) {
        StringBuilder joined = new StringBuilder();
        for (String part : parts) {
            joined.append(part == null ? "" : part);
        }
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(joined.toString().getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
