package app.transition;

import android.view.Gravity;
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
                // A missing start visibility counts as 8 (GONE), so the view is treated as
                // appearing and measured from its end values.
                visibility = 8;
            }
            // A view that was not visible at the start is measured from its end position.
            if (visibility != 0) {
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
        // START and END resolve to 3 or 5 by layout direction, where direction 1 is right-to-left.
        // Any gravity other than 3, 5, 48 or 80 gives distance 0.
        if (side == Gravity.START) {
            side = sceneRoot.getLayoutDirection() == 1 ? 5 : 3;
        } else if (side == Gravity.END) {
            side = sceneRoot.getLayoutDirection() == 1 ? 3 : 5;
        }
        if (side == 3) {
            distance = Math.abs(epicenterY - startViewY) + (right - startViewX);
        } else if (side == 5) {
            distance = Math.abs(epicenterY - startViewY) + (startViewX - left);
        } else if (side == 48) {
            distance = Math.abs(epicenterX - startViewX) + (bottom - startViewY);
        } else {
            distance = side == 80 ? (startViewY - top) + Math.abs(epicenterX - startViewX) : 0.0f;
        }
        int configuredGravity = this.gravity;
        // This tests the unresolved gravity, so START and END scale by width just as 3 and 5 do.
        // Every other gravity scales by height.
        int maxDistance = configuredGravity != 3 && configuredGravity != 5 && configuredGravity != Gravity.START && configuredGravity != Gravity.END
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
