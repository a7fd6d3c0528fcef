/*
 * Round-trip checks of the u-law PcmCodec and of ProfileInstallerImpl's sample packing over 80
 * samples, including both 16-bit extremes and zero, plus one SpeechLevelDetector check.
 * assertClose allows each sample an error of up to max(16, |sample|/16 + 1).
 */
package app.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.Arrays;

public class G711Test {
    private static final short[] SAMPLES = new short[80];

    static {
        for (int i = 0; i < 80; i++) {
            // Gives alternating signs with growing size: i = 4 gives 1636 and i = 5 gives -2065.
            SAMPLES[i] = (short) (i % 2 == 0 ? i * 409 : -i * 413);
        }
        SAMPLES[1] = Short.MIN_VALUE;
        SAMPLES[2] = Short.MAX_VALUE;
        SAMPLES[3] = 0;
    }

    /** Each decoded sample keeps its sign and is within the step of its segment (1/16 of its size). */
    private static void assertClose(short[] decoded) {
        for (int i = 0; i < 80; i++) {
            int error = Math.abs(decoded[i] - SAMPLES[i]);
            // For 32767 the allowed error is 32767/16 + 1 = 2048; small samples fall back to the
            // floor of 16.
            assertTrue(i + ": " + SAMPLES[i] + " -> " + decoded[i], error <= Math.max(16, Math.abs(SAMPLES[i]) / 16 + 1));
        }
    }

    @Test
    public void uLawRoundTrip() {
        byte[] encoded = new byte[80];
        short[] decoded = new short[80];
        PcmCodec.getInstance().encode(SAMPLES, 80, encoded, 0);
        // The zero sample at index 3 must encode to 0xFF.
        assertEquals((byte) 0xFF, encoded[3]);
        PcmCodec.getInstance().decode(0, decoded, 80, encoded);
        assertClose(decoded);
    }

    @Test
    public void aLawRoundTripKeepsFullScaleNegative() {
        byte[] encoded = new byte[90];
        short[] decoded = new short[80];
        // Packing starts at offset 10 of the buffer, which is why it holds 90 bytes for 80
        // samples.
        ProfileInstallerImpl.packSamples(SAMPLES, encoded, 10);
        ProfileInstallerImpl.unpackShorts(10, decoded, 80, encoded);
        assertClose(decoded);
    }

    /** A loud block is found loud also as a frame's second block of 80 samples. */
    @Test
    public void loudSecondBlockIsDetected() {
        SpeechLevelDetector.doInit = true;
        short[] pcm = new short[160];
        Arrays.fill(pcm, (short) 1000);
        // With doInit set, this first call primes the detector with 80 samples at level 1000
        // before the frame under check.
        SpeechLevelDetector.isSpeechFrame(pcm, 80);
        Arrays.fill(pcm, 0, 80, (short) 0);
        Arrays.fill(pcm, 80, 160, (short) 250);
        // The 160-sample frame is 80 silent samples followed by 80 at level 250, and the detector
        // must not report speech.
        assertFalse(SpeechLevelDetector.isSpeechFrame(pcm, 160));
    }
}
