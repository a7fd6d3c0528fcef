/*
 * Holds the paints, path and three alpha levels of one shadow colour, starting from black, for
 * drawing a shadow. Static colour and stop arrays are shared across all instances.
 */
package app.shadow;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

import androidx.core.graphics.ColorUtils;

public final class ShadowPaint {
    /**
     * Colours start unset. The stop arrays place gradient colours at fixed fractions, and
     * quadStops repeats 0 so its first two colours meet at the start.
     */
    public static final int[] triColors = new int[3];
    public static final float[] triStops = {0.0f, 0.5f, 1.0f};
    public static final int[] quadColors = new int[4];
    public static final float[] quadStops = {0.0f, 0.0f, 0.5f, 1.0f};
    public int endColor;
    public int midColor;
    public final Path path = new Path();
    public final Paint clearPaint = new Paint();
    public final Paint fillPaint = new Paint();
    public final Paint shadowPaint = new Paint(Paint.DITHER_FLAG);
    public final Paint copyPaint;
    public int startColor;

    public ShadowPaint() {
        updateColors(Color.BLACK);
        this.clearPaint.setColor(Color.TRANSPARENT);
        this.shadowPaint.setStyle(Paint.Style.FILL);
        // copyPaint is built after shadowPaint gets its fill style, so the copy carries that style
        // and the dither flag.
        this.copyPaint = new Paint(this.shadowPaint);
    }

    /**
     * The three colors are shadowRgb at falling alpha; the fill takes the start color.
     */
    public final void updateColors(int shadowRgb) {
        // Alphas of 68, 20 and 0 out of 255 give about 27%, 8% and 0% opacity over the same RGB.
        this.startColor = ColorUtils.setAlphaComponent(shadowRgb, 68);
        this.midColor = ColorUtils.setAlphaComponent(shadowRgb, 20);
        this.endColor = ColorUtils.setAlphaComponent(shadowRgb, 0);
        this.fillPaint.setColor(this.startColor);
    }
}
