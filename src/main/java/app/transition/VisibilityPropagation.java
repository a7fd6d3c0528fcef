package app.transition;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import androidx.transition.Transition;
import androidx.transition.TransitionValues;

public final class VisibilityPropagation extends androidx.transition.VisibilityPropagation {
    public int gravity;

    @Override
    public final long getStartDelay(ViewGroup sceneRoot, Transition transition, TransitionValues startValues, TransitionValues endValues) {
        float distance;
        if (startValues == null && endValues == null) {
            return 0L;
        }
        int directionMultiplier = -1;
        if (endValues != null) {
            Integer savedVisibility;
            int visibility;
            if (startValues != null
                    && (savedVisibility = (Integer) startValues.values.get("android:visibilityPropagation:visibility")) != null) {
                visibility = savedVisibility;
            } else {
                // A missing start visibility counts as GONE, so the view is treated as appearing
                // and measured from its end values.
                visibility = View.GONE;
            }
            // A view that was not visible at the start is measured from its end position.
            if (visibility != View.VISIBLE) {
                directionMultiplier = 1;
                startValues = endValues;
            }
        }
        int startViewX = getViewX(startValues);
        int startViewY = getViewY(startValues);
        int[] location = new int[2];
        sceneRoot.getLocationOnScreen(location);
        int left = location[0] + Math.round(sceneRoot.getTranslationX());
        int top = location[1] + Math.round(sceneRoot.getTranslationY());
        int right = left + sceneRoot.getWidth();
        int bottom = top + sceneRoot.getHeight();
        int epicenterX = (left + right) / 2;
        int epicenterY = (top + bottom) / 2;
        int side = this.gravity;
        // START and END resolve to LEFT or RIGHT by layout direction. Any gravity other than LEFT,
        // RIGHT, TOP or BOTTOM gives distance 0.
        if (side == Gravity.START) {
            side = sceneRoot.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL ? Gravity.RIGHT : Gravity.LEFT;
        } else if (side == Gravity.END) {
            side = sceneRoot.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL ? Gravity.LEFT : Gravity.RIGHT;
        }
        if (side == Gravity.LEFT) {
            distance = Math.abs(epicenterY - startViewY) + (right - startViewX);
        } else if (side == Gravity.RIGHT) {
            distance = Math.abs(epicenterY - startViewY) + (startViewX - left);
        } else if (side == Gravity.TOP) {
            distance = Math.abs(epicenterX - startViewX) + (bottom - startViewY);
        } else {
            distance = side == Gravity.BOTTOM ? (startViewY - top) + Math.abs(epicenterX - startViewX) : 0.0f;
        }
        int configuredGravity = this.gravity;
        // This tests the unresolved gravity, so START and END scale by width just as LEFT and RIGHT do.
        // Every other gravity scales by height.
        int maxDistance = configuredGravity != Gravity.LEFT && configuredGravity != Gravity.RIGHT && configuredGravity != Gravity.START && configuredGravity != Gravity.END
                ? sceneRoot.getHeight()
                : sceneRoot.getWidth();
        // A scene root of zero size divides by zero here. Math.round then turns NaN into 0 and
        // infinity into the int limit.
        float distanceFraction = distance / maxDistance;
        long duration = transition.getDuration();
        if (duration < 0) {
            duration = 300;
        }
        // Example: duration 300 and fraction 0.5 give 300 / 3 * 0.5 = 50, returned as -50 for a
        // visible-at-start view.
        return Math.round(duration * directionMultiplier / 3.0f * distanceFraction);
    }
}
