package app.media;

/**
 * All detector state is static, so every caller shares one adaptive floor, ceiling and threshold.
 */
public abstract class SpeechLevelDetector {
    public static double maxLevel;
    public static double minLevel;
    public static final short[] bitMasks;
    public static boolean doInit;
    public static double growthFactor;
    public static double lastFactor;

    static {
        maxLevel = 0;
        minLevel = 0;
        lastFactor = 0.95d;
        growthFactor = 1.0001d;
        doInit = true;
        bitMasks = new short[]{255, 511, 1023, 2047, 4095, 8191, 16383, 32767};
    }

    // Returns false as soon as an 80-sample block is louder than the adaptive threshold.
    public static boolean isSpeechFrame(short[] pcm, int length) {
        int offset = 0;
        while (offset < length) {
            double mean = 0.0d;
            int end = offset + 80;
            int index = offset;
            while (index < end) {
                double data = pcm[index];
                // Each squared sample is divided by the block size, so every block yields its
                // plain mean square. pcm must hold whole 80-sample blocks up to length.
                data = (double) ((long) ((1.0f / ((float) (end - offset))) * ((float) ((long) (data * data)))));
                index++;
                mean += data;
            }
            double x = (long) Math.pow(mean, 0.5d);
            int state = 1;
            if (doInit) {
                x = (long) x;
                maxLevel = x;
                minLevel = 100.0d;
                doInit = false;
            }
            if (x > maxLevel) {
                maxLevel = x;
            }
            if (x < minLevel) {
                // A level of zero resets the floor to 100 instead of 0, which keeps the floor
                // above zero.
                minLevel = (double) ((int) x) == 0 ? 100.0d : x;
                growthFactor = 1.0001d;
            } else {
                growthFactor *= 1.0001d;
            }
            double factor = lastFactor;
            // The factor computed here applies to the next block. This block uses the previous
            // one, e.g. 0.9 with min 100 and max 1000 gives threshold 0.9*100 + 0.1*1000 = 190.
            lastFactor = (maxLevel - minLevel) / maxLevel;
            if (x > ((double) ((long) ((factor * minLevel) + ((1.0d - factor) * maxLevel))))) {
                state = 0;
            }
            // The floor creeps up by a compounding growthFactor until a quieter block resets it.
            minLevel *= growthFactor;
            if (state == 0) {
                return false;
            }
            offset = end;
        }
        return true;
    }
}
