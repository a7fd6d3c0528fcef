package app.transition;

import android.graphics.Matrix;
import android.os.Build;
import android.view.View;

/**
 * Direct calls are tried until one throws NoSuchMethodError. From then on that operation is a
 * silent no-op for the rest of the process, because its flag stays false.
 * (The library's base class is package-private, so this copy stands alone.)
 */
public class ViewUtilsCompat {
    // Each flag is cleared once the matching direct call turns out to be unavailable.
    public static boolean animationMatrixSupported = true;
    public static boolean transformToGlobalSupported = true;
    public static boolean transformToLocalSupported = true;
    public static boolean boundsSupported = true;
    public static boolean visibilitySupported = true;

    public void setTransitionVisibility(View view, int visibility) {
        // API level 28 always makes the direct call. It never clears visibilitySupported.
        if (Build.VERSION.SDK_INT == 28) {
            view.setTransitionVisibility(visibility);
        } else if (visibilitySupported) {
            try {
                view.setTransitionVisibility(visibility);
            } catch (NoSuchMethodError e) {
                // Failed calls are not retried, so the visibility change is simply dropped on
                // later calls too.
                visibilitySupported = false;
            }
        }
    }

    public void setAnimationMatrix(View view, Matrix matrix) {
        if (animationMatrixSupported) {
            try {
                view.setAnimationMatrix(matrix);
            } catch (NoSuchMethodError e) {
                animationMatrixSupported = false;
            }
        }
    }

    public void setLeftTopRightBottom(View view, int left, int top, int right, int bottom) {
        if (boundsSupported) {
            try {
                view.setLeftTopRightBottom(left, top, right, bottom);
            } catch (NoSuchMethodError e) {
                boundsSupported = false;
            }
        }
    }

    public void transformMatrixToGlobal(View view, Matrix matrix) {
        if (transformToGlobalSupported) {
            try {
                view.transformMatrixToGlobal(matrix);
            } catch (NoSuchMethodError e) {
                transformToGlobalSupported = false;
            }
        }
    }

    public void transformMatrixToLocal(View view, Matrix matrix) {
        if (transformToLocalSupported) {
            try {
                view.transformMatrixToLocal(matrix);
            } catch (NoSuchMethodError e) {
                transformToLocalSupported = false;
            }
        }
    }
}
