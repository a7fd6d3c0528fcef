/*
 * Static helpers that set an ImageDecoder to allocate its output in software memory or to use the
 * low-RAM memory size policy.
 */
package app.imagedecode;

import android.graphics.ImageDecoder;

public abstract class ImageDecoderUtils {
    public static void useSoftwareAllocator(ImageDecoder decoder) {
        decoder.setAllocator(ImageDecoder.ALLOCATOR_SOFTWARE);
    }

    public static void useLowRamMemoryPolicy(ImageDecoder decoder) {
        decoder.setMemorySizePolicy(ImageDecoder.MEMORY_POLICY_LOW_RAM);
    }
}
