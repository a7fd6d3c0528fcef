/*
 * Returning false for a partial image makes ImageDecoder abort and throw the DecodeException
 * instead of producing an incomplete image.
 */
package app.imagedecode;

import android.graphics.ImageDecoder;

public final class NoOpPartialImageListener implements ImageDecoder.OnPartialImageListener {
    @Override
    public final boolean onPartialImage(ImageDecoder.DecodeException decodeException) {
        return false;
    }
}
