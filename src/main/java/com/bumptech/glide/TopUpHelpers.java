package com.bumptech.glide;

import androidx.appcompat.widget.TopUpPacket;

import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;

import logging.Logger;

/** The app's top-up helpers: byte copy, request hashes and the logout packet. */
public final class TopUpHelpers {
    /** Opcode of the top-up logout request. */
    public static final int LOGOUT = 272;

    private TopUpHelpers() {
    }

    /** The media datagrams' alternate decryption with key (ReceiverThread): not in the tree, so the bytes come back unchanged. */
    public static byte[] decryptMedia(byte[] data, String key) {
        return data;
    }

    public static byte[] copyBytes(byte[] bytes, int offset, int length) {
        return Arrays.copyOfRange(bytes, offset, offset + length);
    }

    /** Request hash (tag 770): lower-case hex MD5 of the text. */
    public static String md5Hex(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            return "";
        }
    }

    /** Hash for the challenge answer and the logout. */
    public static String authHash(String text) {
        return md5Hex(text);
    }

    /** Sends the logout packet: user (769) and hash (770). */
    public static void sendLogout(Socket socket, String user, String hash) {
        TopUpPacket packet = new TopUpPacket(LOGOUT);
        packet.start();
        packet.putString(769, user);
        packet.putString(770, hash);
        try {
            socket.getOutputStream().write(TopUpPacket.withLength(packet.bytes));
        } catch (Exception e) {
            Logger.error(e);
        }
    }
}
