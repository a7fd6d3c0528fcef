package swipe;

import android.view.View;

import androidx.core.view.b1_2;

import com.google.android.material.behavior.SwipeDismissBehavior;

import java.util.WeakHashMap;

import dismiss.DismissListener;

import s0.c_2;

/**
 * Re-posts itself each animation frame while behavior.b.h() returns true, then reports the
 * dismissal if one was decided.
 */
public final class DismissRunnable implements Runnable {
    public final boolean dismissOnEnd;
    public final SwipeDismissBehavior behavior;
    public final View view;

    public DismissRunnable(SwipeDismissBehavior swipeDismissBehavior, View view2, boolean z) {
        this.behavior = swipeDismissBehavior;
        this.view = view2;
        this.dismissOnEnd = z;
    }

    @Override
    public final void run() {
        DismissListener dismissListener;
        c_2 viewDragHelper = this.behavior.b;
        // A null behavior.b skips straight to the dismissal check.
        if (viewDragHelper != null && viewDragHelper.h()) {
            WeakHashMap weakHashMap = b1_2.a;
            this.view.postOnAnimation(this);
        } else if (this.dismissOnEnd && (dismissListener = this.behavior.c) != null) {
            dismissListener.onDismiss(this.view);
        }
    }
}
