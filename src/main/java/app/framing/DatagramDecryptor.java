package app.framing;

/**
 * The media datagrams' decryption (ReceiverThread, UDP mode). Its algorithm and key use are not in
 * the tree, so nothing is decrypted: the datagram comes back plain, cut before the first marker.
 */
public final class DatagramDecryptor {
    private DatagramDecryptor() {
    }

    /** data up to the first occurrence of marker (all of it when there is none). */
    public static byte[] decrypt(String marker, String key, byte[] data) {
        int end = new String(data, java.nio.charset.StandardCharsets.ISO_8859_1).indexOf(marker);
        return end < 0 ? data : java.util.Arrays.copyOf(data, end);
    }
}
