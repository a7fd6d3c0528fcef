package com.elvalio.itelmobiledialer.media;

import java.util.Arrays;

/**
 * STAND-IN for the G.729 codec. On Android the app runs G.729 through native code that is not part
 * of this source, and no Java G.729 package is served from Maven Central. This stand-in keeps the
 * frame sizes (80 samples <-> 10 bytes, 2-byte SID frames) but carries no sound: it decodes every
 * frame to silence and encodes every frame as zero bytes. Use G.711 (codec 0 or 8) for audible calls.
 */
public final class AudioInterface {
    private static AudioInterface instance;

    public static synchronized AudioInterface getInstance() {
        if (instance == null) {
            instance = new AudioInterface();
        }
        return instance;
    }

    /** Decodes one 10-byte frame (or 2-byte SID frame) into 80 samples at out[outOffset]. */
    public void decode(byte[] in, int inOffset, int inLength, short[] out, int outOffset) {
        Arrays.fill(out, outOffset, Math.min(out.length, outOffset + 80), (short) 0);
    }

    /** Encodes 80 samples into 10 bytes at out[outOffset]. */
    public void encode(short[] in, byte[] out, int outOffset) {
        Arrays.fill(out, outOffset, outOffset + 10, (byte) 0);
    }
}
