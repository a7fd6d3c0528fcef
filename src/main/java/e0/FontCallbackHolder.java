package e0;

import android.graphics.Typeface;

/** Font-load callback holder: j(Typeface) hands over the loaded font. */
public class FontCallbackHolder {
    public Typeface typeface;

    public void j(Typeface t) {
        typeface = t;
    }
}
