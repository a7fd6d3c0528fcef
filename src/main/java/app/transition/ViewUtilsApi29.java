/*
 * Calls the View methods for transition alpha, transition visibility, animation matrix, bounds and
 * matrix transforms directly. Its overrides replace the ViewUtilsCompat versions, so those
 * NoSuchMethodError checks and support flags are never used through this class.
 */
package app.transition;

import android.graphics.Matrix;
import android.view.View;

public final class ViewUtilsApi29 extends ViewUtilsCompat {

    /**
     * The transition alpha getter and setter have no counterpart in ViewUtilsCompat and pass
     * straight through to the View.
     */
    public final float getTransitionAlpha(View view) {
        return view.getTransitionAlpha();
    }

    public final void setTransitionAlpha(View view, float alpha) {
        view.setTransitionAlpha(alpha);
    }

    @Override // app.transition.ViewUtilsCompat
    public final void setTransitionVisibility(View view, int visibility) {
        view.setTransitionVisibility(visibility);
    }

    @Override // app.transition.ViewUtilsCompat
    public final void setAnimationMatrix(View view, Matrix matrix) {
        view.setAnimationMatrix(matrix);
    }

    @Override // app.transition.ViewUtilsCompat
    public final void setLeftTopRightBottom(View view, int left, int top, int right, int bottom) {
        view.setLeftTopRightBottom(left, top, right, bottom);
    }

    @Override // app.transition.ViewUtilsCompat
    public final void transformMatrixToGlobal(View view, Matrix matrix) {
        view.transformMatrixToGlobal(matrix);
    }

    @Override // app.transition.ViewUtilsCompat
    public final void transformMatrixToLocal(View view, Matrix inverse) {
        view.transformMatrixToLocal(inverse);
    }
}
