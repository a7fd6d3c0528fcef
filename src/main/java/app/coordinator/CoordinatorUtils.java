/*
 * Computes the transform that maps a view's local coordinates into a CoordinatorLayout's
 * coordinates by walking up the view tree; two per-thread Matrix slots are also provided.
 */
package app.coordinator;

import android.graphics.Matrix;
import android.view.View;
import android.view.ViewParent;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

public abstract class CoordinatorUtils {
    public static final ThreadLocal matrixCache = new ThreadLocal<>();
    public static final ThreadLocal inverseMatrixCache = new ThreadLocal<>();

    /**
     * Recursion reaches the outermost ancestor first, and each ancestor then takes off its scroll
     * offset. Each view adds its left/top position and its own transform. Example: a view at left
     * 10 inside a parent scrolled 5 gives a net x offset of 5.
     */
    public static void accumulateOffsetMatrix(CoordinatorLayout coordinatorLayout, View view, Matrix matrix) {
        ViewParent parent = view.getParent();
        if ((parent instanceof View) && parent != coordinatorLayout) {
            View parentView = (View) parent;
            accumulateOffsetMatrix(coordinatorLayout, parentView, matrix);
            matrix.preTranslate(-parentView.getScrollX(), -parentView.getScrollY());
        }
        matrix.preTranslate(view.getLeft(), view.getTop());
        if (!view.getMatrix().isIdentity()) {
            matrix.preConcat(view.getMatrix());
        }
    }
}
