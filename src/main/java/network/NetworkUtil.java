/*
 * Builds money-transfer request packets, sends them and parses the country-list answer. start
 * writes the two opcode bytes and a zeroed length slot. Fields are appended through
 * TransferRequestFields, and finish patches the total length in before send writes the bytes. The
 * static loginId is shared state: every login and quote request carries whatever value it holds at
 * that moment.
 */
package network;

import com.elvalio.itelmobiledialer.util.ByteArray;

import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;

import app.moneytransfer.CountryItem;
import app.moneytransfer.TransferRequestFields;
import logging.Logger;

/**
 * Money-transfer request helpers. Packets: 2-byte opcode, 2-byte total length (header included),
 * then (tag, length, value) fields. loginId and amountId are the server's nonces from the login
 * and amount answers (tag 0x481); requests after login carry loginId, the confirmation amountId.
 */
public final class NetworkUtil {
    public static String loginId = "";
    public static String amountId = "";

    private NetworkUtil() {
    }

    public static void sendLogin(Socket socket, String user, String password) {
        ByteArray packet = start(4, 130);
        TransferRequestFields.appendField(user, packet, 769);
        // The password itself is never appended, only a digest over loginId, user and password in
        // that order; tag 1153 (0x481) then repeats loginId.
        TransferRequestFields.appendField(TransferRequestFields.digest(new String[]{loginId, user, password}), packet, 770);
        TransferRequestFields.appendField(loginId, packet, 1153);
        send(socket, finish(packet));
    }

    public static void login(Socket socket, String user, String password) {
        sendLogin(socket, user, password);
    }

    /** Amount (quote) request. */
    public static void transfer(Socket socket, String user, String password, String countryId, String transactionType, String accountType, String amount, String notificationNumber) {
        // Opcode bytes 4 and 134, against 4 and 130 for login; the same three credential fields
        // come first, then the quote fields.
        ByteArray packet = start(4, 134);
        TransferRequestFields.appendField(user, packet, 769);
        TransferRequestFields.appendField(TransferRequestFields.digest(new String[]{loginId, user, password}), packet, 770);
        TransferRequestFields.appendField(loginId, packet, 1153);
        TransferRequestFields.appendField(countryId, packet, 799);
        TransferRequestFields.appendField(transactionType, packet, 1100);
        TransferRequestFields.appendField(accountType, packet, 611);
        TransferRequestFields.appendField(amount, packet, 774);
        TransferRequestFields.appendField(notificationNumber, packet, 810);
        send(socket, finish(packet));
    }

    public static void sendPacket(Socket socket, byte[] bytes) {
        send(socket, bytes);
    }

    public static void send(Socket socket, byte[] bytes) {
        try {
            // Writes and flushes the same stream; any failure is only logged, so callers cannot
            // tell that a send failed.
            socket.getOutputStream().write(bytes);
            socket.getOutputStream().flush();
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    public static int readShort(byte[] bytes, int offset) {
        // Reads an unsigned big-endian 16-bit value, so bytes 0x01 0x2C give 300; it throws if
        // offset + 1 is past the array's end.
        return ((bytes[offset] & 0xff) << 8) | (bytes[offset + 1] & 0xff);
    }

    public static byte[] copyBytes(byte[] bytes, int offset, int length) {
        return Arrays.copyOfRange(bytes, offset, offset + length);
    }

    /** Country fields (tag 0x307): 2-byte id, then the name. */
    public static ArrayList<CountryItem> parseCountries(byte[] bytes) {
        ArrayList<CountryItem> countries = new ArrayList<>();
        // The header's length is clamped to the array, so a header that claims more bytes than
        // were received still stops at the array's end.
        int end = Math.min(readShort(bytes, 2), bytes.length);
        // A full 4-byte tag and length must fit before the end; a shorter trailing fragment ends
        // the loop.
        for (int pos = 4; pos + 4 <= end; ) {
            int tag = readShort(bytes, pos);
            int length = readShort(bytes, pos + 2);
            pos += 4;
            // A field whose length runs past the array ends parsing, and the countries read so far
            // are still returned.
            if (length > bytes.length - pos) {
                break;
            }
            // Other tags, and country fields shorter than their 2-byte id, are skipped by their
            // length.
            if (tag == 0x307 && length >= 2) {
                // Value bytes 00 2A followed by a 3-byte name give id 42 and that name decoded as
                // UTF-8.
                countries.add(new CountryItem(readShort(bytes, pos), new String(copyBytes(bytes, pos + 2, length - 2), StandardCharsets.UTF_8)));
            }
            pos += length;
        }
        return countries;
    }

    private static ByteArray start(int high, int low) {
        ByteArray packet = new ByteArray();
        packet.appendByte(high);
        packet.appendByte(low);
        // Two zero bytes reserve the length slot that finish overwrites.
        packet.append(0).append(0);
        return packet;
    }

    private static byte[] finish(ByteArray packet) {
        // The length counts the whole packet, header included, and keeps only the low 16 bits; a
        // 300-byte packet writes 0x01 and then 0x2C.
        packet.arr[2] = (byte) ((packet.length >> 8) & 255);
        packet.arr[3] = (byte) (packet.length & 255);
        return packet.getBytes();
    }
}
