package e0;

import android.graphics.Typeface;

/** Font-load callback holder: onFontRetrieved(Typeface) hands over the loaded font. */
public class FontCallbackHolder {
    public Typeface typeface;

    public void onFontRetrieved(Typeface t) {
        typeface = t;
    }
}
