/*
 * Converts between 16-bit samples and u-law bytes, one byte per sample, through a lazily created
 * shared instance.
 */
package app.media;

/** G.711 u-law (PCMU) voice codec. */
public final class PcmCodec {
    private static final int BIAS = 0x84;
    private static final int CLIP = 32635;
    private static PcmCodec instance;

    public static synchronized PcmCodec getInstance() {
        if (instance == null) {
            instance = new PcmCodec();
        }
        return instance;
    }

    /** Decodes length bytes from in[offset] into out[0..length). */
    public void decode(int offset, short[] out, int length, byte[] in) {
        for (int i = 0; i < length; i++) {
            // The byte is inverted, then the sample is rebuilt from its 3-bit segment and 4-bit
            // mantissa. For example, byte 0xFF gives 0 and byte 0x00 gives -32124.
            int u = ~in[offset + i] & 0xFF;
            int t = (((u & 0x0F) << 3) + BIAS) << ((u & 0x70) >> 4);
            out[i] = (short) ((u & 0x80) != 0 ? BIAS - t : t - BIAS);
        }
    }

    /** Encodes count samples into out[offset..offset+count). */
    public void encode(short[] samples, int count, byte[] out, int offset) {
        for (int i = 0; i < count; i++) {
            int pcm = samples[i];
            int mask = 0xFF;
            if (pcm < 0) {
                pcm = -pcm;
                mask = 0x7F;
            }
            // Clipping at 32635 keeps the biased value within 15 bits. An input of -32768 becomes
            // 32768 as an int and is clipped as well.
            if (pcm > CLIP) {
                pcm = CLIP;
            }
            pcm += BIAS;
            int seg = 7;
            for (int m = 0x4000; (pcm & m) == 0 && seg > 0; m >>= 1) {
                seg--;
            }
            // Example: sample 0 biases to 132, which is segment 0 with mantissa 0, and the XOR
            // with 0xFF yields byte 0xFF.
            out[offset + i] = (byte) (((seg << 4) | ((pcm >> (seg + 3)) & 0x0F)) ^ mask);
        }
    }
}
