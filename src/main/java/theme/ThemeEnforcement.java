/*
 * Wraps a Context in a ContextThemeWrapper for the materialThemeOverlay resolved from the view's
 * attributes and default style. It returns the original context when there is no overlay or the
 * context already uses it. When it wraps, an explicit android:theme or app theme is applied on
 * top, and android:theme wins when both are set.
 */
package theme;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.view.ContextThemeWrapper;

import com.google.android.material.R;

public abstract class ThemeEnforcement {
    /**
     * Index 0 is android:theme and index 1 is the app theme attribute; createThemeOverlayContext
     * reads them by these positions.
     */
    public static final int[] APPCOMPAT_CHECK_ATTRS = {android.R.attr.theme, R.attr.theme};
    public static final int[] MATERIAL_OVERLAY_ATTRS = {R.attr.materialThemeOverlay};

    public static Context createThemeOverlayContext(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        TypedArray overlayAttrs = context.obtainStyledAttributes(attrs, MATERIAL_OVERLAY_ATTRS, defStyleAttr, defStyleRes);
        int overlayId = overlayAttrs.getResourceId(0, 0);
        overlayAttrs.recycle();
        boolean alreadyThemed = (context instanceof ContextThemeWrapper) && ((ContextThemeWrapper) context).getThemeResId() == overlayId;
        Context result = context;
        if (!(overlayId == 0 || alreadyThemed)) {
            ContextThemeWrapper themedContext = new ContextThemeWrapper(context, overlayId);
            TypedArray themeAttrs = context.obtainStyledAttributes(attrs, APPCOMPAT_CHECK_ATTRS);
            int themeId = themeAttrs.getResourceId(0, 0);
            int appThemeId = themeAttrs.getResourceId(1, 0);
            themeAttrs.recycle();
            if (themeId == 0) {
                themeId = appThemeId;
            }
            if (themeId != 0) {
                // force true lets the view's own theme override the values the overlay set.
                themedContext.getTheme().applyStyle(themeId, true);
            }
            result = themedContext;
        }
        return result;
    }
}
