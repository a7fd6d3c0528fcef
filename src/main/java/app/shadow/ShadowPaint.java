package app.shadow;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

import androidx.core.graphics.ColorUtils;

public final class ShadowPaint {
    public static final int[] triColors = new int[3];
    public static final float[] triStops = {0.0f, 0.5f, 1.0f};
    public static final int[] quadColors = new int[4];
    /**
     * The first two stops are both 0, so the first color segment has zero width.
     */
    public static final float[] quadStops = {0.0f, 0.0f, 0.5f, 1.0f};
    public int endAlpha;
    public int midAlpha;
    public final Path path = new Path();
    public final Paint clearPaint = new Paint();
    public final Paint fillPaint = new Paint();
    /**
     * Flag 4 is Paint.DITHER_FLAG.
     */
    public final Paint shadowPaint = new Paint(4);
    public final Paint copyPaint;
    public int startAlpha;

    public ShadowPaint() {
        updateColors(Color.BLACK);
        this.clearPaint.setColor(0);
        this.shadowPaint.setStyle(Paint.Style.FILL);
        // The copy is taken after FILL is set, so it inherits both the style and the dither flag.
        this.copyPaint = new Paint(this.shadowPaint);
    }

    /**
     * The alpha fields hold full colors, not alpha values, since startAlpha is passed straight to
     * setColor.
     */
    public final void updateColors(int shadowRgb) {
        this.startAlpha = ColorUtils.setAlphaComponent(shadowRgb, 68);
        this.midAlpha = ColorUtils.setAlphaComponent(shadowRgb, 20);
        this.endAlpha = ColorUtils.setAlphaComponent(shadowRgb, 0);
        this.fillPaint.setColor(this.startAlpha);
    }
}
