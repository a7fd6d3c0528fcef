package androidx.appcompat.widget;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * The app's top-up packet builder and reader: a 2-byte opcode, a 2-byte body length, then
 * (u16 tag, u16 length, value) fields, all big-endian. {@code bytes} holds the bytes built so far.
 */
public final class TopUpPacket {
    public final int opcode;
    public byte[] bytes = new byte[0];

    public TopUpPacket(int opcode) {
        this.opcode = opcode;
    }

    /** Starts the packet: opcode and a zero length, patched by {@link #withLength}. */
    public void start() {
        this.bytes = new byte[]{(byte) (opcode >> 8), (byte) opcode, 0, 0};
    }

    /** Appends a text field. */
    public void putString(int tag, String value) {
        append(tag, (value == null ? "" : value).getBytes(StandardCharsets.UTF_8));
    }

    /** Appends a 4-byte big-endian integer field. */
    public void putInt(int tag, int value) {
        append(tag, new byte[]{(byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8), (byte) value});
    }

    private void append(int tag, byte[] value) {
        byte[] old = this.bytes;
        byte[] out = Arrays.copyOf(old, old.length + 4 + value.length);
        out[old.length] = (byte) (tag >> 8);
        out[old.length + 1] = (byte) tag;
        out[old.length + 2] = (byte) (value.length >> 8);
        out[old.length + 3] = (byte) value.length;
        System.arraycopy(value, 0, out, old.length + 4, value.length);
        this.bytes = out;
    }

    /** Returns the packet ready to send, its body length written into bytes 2 and 3. */
    public static byte[] withLength(byte[] packet) {
        byte[] out = packet.clone();
        int body = out.length - 4;
        out[2] = (byte) (body >> 8);
        out[3] = (byte) body;
        return out;
    }

    /** Reads an unsigned big-endian short. */
    public static int readUnsignedShort(byte[] bytes, int offset) {
        return ((bytes[offset] & 0xff) << 8) | (bytes[offset + 1] & 0xff);
    }
}
