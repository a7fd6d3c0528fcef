package swipe;

import android.view.View;

import androidx.customview.widget.ViewDragHelper;

import com.google.android.material.behavior.SwipeDismissBehavior;

/**
 * Re-posts itself each animation frame while the drag helper keeps settling, then reports the
 * dismissal if one was decided.
 */
public final class DismissRunnable implements Runnable {
    public final boolean dismissOnEnd;
    public final DismissDragCallback callback;
    public final View view;

    public DismissRunnable(DismissDragCallback callback, View view, boolean dismissOnEnd) {
        this.callback = callback;
        this.view = view;
        this.dismissOnEnd = dismissOnEnd;
    }

    @Override
    public final void run() {
        SwipeDismissBehavior.OnDismissListener dismissListener;
        ViewDragHelper viewDragHelper = this.callback.viewDragHelper;
        // A null drag helper skips straight to the dismissal check.
        if (viewDragHelper != null && viewDragHelper.continueSettling(true)) {
            this.view.postOnAnimation(this);
        } else if (this.dismissOnEnd && (dismissListener = this.callback.listener) != null) {
            dismissListener.onDismiss(this.view);
        }
    }
}
