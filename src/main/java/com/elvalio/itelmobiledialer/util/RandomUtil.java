package com.elvalio.itelmobiledialer.util;

import android.content.Context;
import android.provider.Settings;

import java.io.FileOutputStream;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.security.SecureRandom;
import java.util.Collections;

/** Random numbers, the device id and address, number formatting and small file helpers. */
public class RandomUtil {
    private static final SecureRandom RANDOM = new SecureRandom();

    /** A non-negative random int (padding bytes, lengths, ids). */
    public static int nextInt() {
        return RANDOM.nextInt(Integer.MAX_VALUE);
    }

    public static int randomNumber() {
        return 100000000 + RANDOM.nextInt(900000000);
    }

    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    /** This device's IPv4 address (Wi-Fi first, else the first non-loopback one), or 127.0.0.1. */
    public static String getLocalIpAddress() {
        try {
            // The Wi-Fi address while connected, else the first IPv4 address of an interface.
            int ip = ((android.net.wifi.WifiManager) AppUtil.appContext.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getIpAddress();
            if (ip != 0) {
                return (ip & 255) + "." + (ip >> 8 & 255) + "." + (ip >> 16 & 255) + "." + (ip >>> 24);
            }
        } catch (Exception ignored) {
        }
        try {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(nif.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception ignored) {
        }
        return "127.0.0.1";
    }

    /** The number to send to: digits only, a leading + kept; null when no digit is left. */
    public static String formatNumber(String number, String ownNumber) {
        if (number == null) {
            return null;
        }
        String digits = number.replaceAll("[^0-9+]", "");
        digits = (digits.startsWith("+") ? "+" : "") + digits.replace("+", "");
        if (digits.replace("+", "").isEmpty()) {
            return null;
        }
        return digits;
    }

    public static String dump(byte[] data, int length) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) {
            sb.append(String.format("%02x ", data[i] & 0xFF));
        }
        return sb.toString().trim();
    }

    public static void writeFile(Context context, String name, byte[] data, int offset, int length) {
        try (FileOutputStream out = context.openFileOutput(name, Context.MODE_PRIVATE)) {
            out.write(data, offset, length);
        } catch (Exception ignored) {
        }
    }
}
