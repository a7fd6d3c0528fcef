/*
 * A growable byte buffer. The live bytes sit in arr from offset, and length of them are in use.
 * Every append first calls ensure and then copies after the last live byte, returning this so
 * appends chain. Text goes in and comes out as ISO-8859-1, one byte per character. reset only
 * zeroes offset and length, so arr keeps its capacity for reuse. equals and hashCode look only at
 * the live range, never at spare capacity.
 */
package com.elvalio.itelmobiledialer.util;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * The growable byte buffer that signalling and the TCP clients build packets in: bytes live in
 * {@code arr} from {@code offset}, {@code length} of them.
 */
public class ByteArray implements java.io.Serializable {
    public byte[] arr;
    public int offset;
    public int length;

    public ByteArray() {
        this(64);
    }

    public ByteArray(int capacity) {
        this.arr = new byte[Math.max(capacity, 1)];
    }

    public ByteArray(String text) {
        // A null text gives a one-byte buffer, and append(null) then adds nothing. Otherwise the
        // 16 extra bytes leave room to append before the first grow.
        this(text == null ? 1 : text.length() + 16);
        append(text);
    }

    public ByteArray(byte[] bytes) {
        this(bytes.length + 16);
        append(bytes);
    }

    /**
     * Grows to double the size or to the exact need, whichever is larger. For example, with 64
     * slots, offset 0, length 60 and extra 10, 70 exceeds 64, so arr becomes 128. Arrays.copyOf
     * keeps indexes, so offset stays valid.
     */
    private void ensure(int extra) {
        if (offset + length + extra > arr.length) {
            arr = Arrays.copyOf(arr, Math.max(arr.length * 2, offset + length + extra));
        }
    }

    public ByteArray append(byte[] bytes, int from, int count) {
        ensure(count);
        System.arraycopy(bytes, from, arr, offset + length, count);
        length += count;
        return this;
    }

    public ByteArray append(byte[] bytes) {
        return append(bytes, 0, bytes.length);
    }

    public ByteArray append(String text) {
        return text == null ? this : append(text.getBytes(StandardCharsets.ISO_8859_1));
    }

    public ByteArray append(ByteArray other) {
        return other == null ? this : append(other.arr, other.offset, other.length);
    }

    /** Appends the number as decimal text. */
    public ByteArray append(int number) {
        // Writes the digits, not the value: 42 appends the two bytes '4' and '2'.
        return append(Integer.toString(number));
    }

    public ByteArray appendByte(int value) {
        ensure(1);
        // Only the low 8 bits are kept, so 0x1FF is stored as 0xFF.
        arr[offset + length] = (byte) value;
        length++;
        return this;
    }

    public void copy(ByteArray other) {
        reset();
        append(other);
    }

    public void copy(byte[] bytes) {
        reset();
        append(bytes);
    }

    public void prepend(ByteArray head) {
        // The live bytes are copied out first, because appending head from index 0 would overwrite
        // them before they could be re-added.
        byte[] rest = getBytes();
        reset();
        append(head).append(rest);
    }

    public void reset() {
        offset = 0;
        length = 0;
    }

    public int getLength() {
        return length;
    }

    public boolean isEmpty() {
        return length == 0;
    }

    public byte[] getBytes() {
        // Returns a new array of exactly length bytes, so changing it leaves the buffer untouched.
        return Arrays.copyOfRange(arr, offset, offset + length);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ByteArray)) {
            return false;
        }
        ByteArray other = (ByteArray) o;
        return Arrays.equals(arr, offset, offset + length, other.arr, other.offset, other.offset + other.length);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(getBytes());
    }

    @Override
    public String toString() {
        return new String(arr, offset, length, StandardCharsets.ISO_8859_1);
    }
}
