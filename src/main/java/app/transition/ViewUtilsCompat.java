package app.transition;

import android.graphics.Matrix;
import android.os.Build;
import android.view.View;

/**
 * Direct calls are tried until one throws NoSuchMethodError. From then on that operation is a
 * silent no-op for the rest of the process, because its flag stays false.
 */
public class ViewUtilsCompat extends ViewUtilsBase {
    // Each flag is cleared once the matching direct call turns out to be unavailable.
    public static boolean animationMatrixSupported = true;
    public static boolean transformToGlobalSupported = true;
    public static boolean transformToLocalSupported = true;
    public static boolean boundsSupported = true;
    public static boolean visibilitySupported = true;

    @Override
    public void setTransitionVisibility(View view, int visibility) {
        // API level 28 always uses the superclass implementation. It never tries the direct call
        // and never clears visibilitySupported.
        if (Build.VERSION.SDK_INT == 28) {
            super.setTransitionVisibility(view, visibility);
        } else if (visibilitySupported) {
            try {
                ViewVisibilityApi.setTransitionVisibility(view, visibility);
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
                ViewMatrixApi.setAnimationMatrix(view, matrix);
            } catch (NoSuchMethodError e) {
                animationMatrixSupported = false;
            }
        }
    }

    public void setLeftTopRightBottom(View view, int left, int top, int right, int bottom) {
        if (boundsSupported) {
            try {
                ViewBoundsApi.setLeftTopRightBottom(view, left, top, right, bottom);
            } catch (NoSuchMethodError e) {
                boundsSupported = false;
            }
        }
    }

    public void transformMatrixToGlobal(View view, Matrix matrix) {
        if (transformToGlobalSupported) {
            try {
                ViewMatrixApi.transformMatrixToGlobal(view, matrix);
            } catch (NoSuchMethodError e) {
                transformToGlobalSupported = false;
            }
        }
    }

    public void transformMatrixToLocal(View view, Matrix matrix) {
        if (transformToLocalSupported) {
            try {
                ViewMatrixApi.transformMatrixToLocal(view, matrix);
            } catch (NoSuchMethodError e) {
                transformToLocalSupported = false;
            }
        }
    }
}
