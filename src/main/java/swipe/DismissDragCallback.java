package swipe;

import android.view.View;
import android.view.ViewParent;

import androidx.customview.widget.ViewDragHelper;

import com.google.android.material.behavior.SwipeDismissBehavior;

/**
 * Drag handling for a swiped view. Only one pointer drives it at a time, and the view fades with
 * horizontal distance. On release the view either settles one width away and is dismissed, or
 * settles back to where the drag began.
 */
public final class DismissDragCallback extends ViewDragHelper.Callback {
    public final SwipeDismissBehavior behavior;
    public int activePointerId;
    public int originalLeft;
    // The behavior keeps these package-private, so the callback holds its own (library defaults).
    public ViewDragHelper viewDragHelper;
    public SwipeDismissBehavior.OnDismissListener listener;
    public boolean requestingDisallowInterceptTouchEvent;
    public int swipeDirection = SwipeDismissBehavior.SWIPE_DIRECTION_ANY;
    public float alphaStartSwipeDistance = 0.0f;
    public float alphaEndSwipeDistance = 0.5f;

    public DismissDragCallback(SwipeDismissBehavior swipeDismissBehavior) {
        behavior = swipeDismissBehavior;
        // A value of -1 means no pointer owns the drag, so any pointer may start one.
        activePointerId = -1;
    }

    @Override
    public final boolean tryCaptureView(View view, int i) {
        // A second pointer is refused while another pointer owns the drag.
        int i2 = this.activePointerId;
        return (i2 == -1 || i2 == i) && this.behavior.canSwipeDismissView(view);
    }

    @Override
    public final void onViewCaptured(View view, int i) {
        this.activePointerId = i;
        // This start position is the reference for clamping, fading and the settle target.
        this.originalLeft = view.getLeft();
        ViewParent parent = view.getParent();
        if (parent != null) {
            this.requestingDisallowInterceptTouchEvent = true;
            // Asking ancestors not to intercept keeps them from taking the touch stream mid-drag.
            parent.requestDisallowInterceptTouchEvent(true);
            this.requestingDisallowInterceptTouchEvent = false;
        }
    }

    @Override
    public final void onViewDragStateChanged(int i) {
        SwipeDismissBehavior.OnDismissListener listener = this.listener;
        if (listener != null) {
            listener.onDragStateChanged(i);
        }
    }

    @Override
    public final void onViewPositionChanged(View view, int i, int i2, int dx, int dy) {
        // Example: width 400, start 0.1 and end 0.6 give a fade from 40 to 240 px, so a 140 px
        // offset yields alpha 1 - 100/200 = 0.5.
        float width = ((float) view.getWidth()) * this.alphaStartSwipeDistance;
        float width2 = ((float) view.getWidth()) * this.alphaEndSwipeDistance;
        float abs = (float) Math.abs(i - this.originalLeft);
        if (abs <= width) {
            view.setAlpha(1.0f);
        } else if (abs >= width2) {
            view.setAlpha(0.0f);
        } else {
            // If width equals width2, every offset takes one of the first two branches, so this
            // division never sees a zero denominator.
            view.setAlpha(Math.min(Math.max(0.0f, 1.0f - ((abs - width) / (width2 - width))), 1.0f));
        }
    }

    @Override
    public final int clampViewPositionHorizontal(View view, int i, int dx) {
        // Layout direction 1 is right-to-left, which swaps the allowed side for directions 0 and 1.
        boolean z = view.getLayoutDirection() == 1;
        int i2 = this.swipeDirection;
        int i3;
        int i4;
        // Direction 0 allows only the end side, 1 only the start side, and any other value allows up
        // to one width either way. Example: originalLeft 0, width 300, direction 0, left-to-right
        // clamps to 0..300.
        if (i2 != 0) {
            if (i2 != 1) {
                i3 = this.originalLeft - view.getWidth();
                i4 = view.getWidth() + this.originalLeft;
            } else if (z) {
                i3 = this.originalLeft;
                i4 = view.getWidth() + i3;
            } else {
                i3 = this.originalLeft - view.getWidth();
                i4 = this.originalLeft;
            }
        } else if (z) {
            i3 = this.originalLeft - view.getWidth();
            i4 = this.originalLeft;
        } else {
            i3 = this.originalLeft;
            i4 = view.getWidth() + i3;
        }
        return Math.min(Math.max(i3, i), i4);
    }

    @Override
    public final int clampViewPositionVertical(View view, int i, int dy) {
        // Vertical movement is locked to the current top.
        return view.getTop();
    }

    @Override
    public final int getViewHorizontalDragRange(View view) {
        return view.getWidth();
    }

    @Override
    public final void onViewReleased(View view, float f, float f2) {
        boolean z;
        int i;
        this.activePointerId = -1;
        int width = view.getWidth();
        // With no horizontal speed, dismissal needs at least half the width of travel. Example:
        // width 301 rounds to 151 px.
        if (f == 0.0f) {
            z = Math.abs(view.getLeft() - this.originalLeft) >= Math.round(((float) view.getWidth()) * 0.5f);
        } else {
            boolean z2 = view.getLayoutDirection() == 1;
            int i2 = this.swipeDirection;
            // A fling decides by direction: 2 accepts any, 0 toward the end, 1 toward the start,
            // and other values never dismiss.
            if (i2 == 2) {
                z = true;
            } else if (i2 == 0) {
                z = z2 ? f < 0.0f : f > 0.0f;
            } else if (i2 == 1) {
                z = z2 ? f > 0.0f : f < 0.0f;
            } else {
                z = false;
            }
        }
        if (z) {
            // A negative speed always settles left; otherwise the side follows where the view sits
            // relative to its start.
            i = !(f < 0.0f) ? view.getLeft() >= this.originalLeft ? this.originalLeft + width : this.originalLeft - width : this.originalLeft - width;
        } else {
            i = this.originalLeft;
        }
        // When this returns true, DismissRunnable finishes on later frames; when false, a
        // dismissal is reported at once.
        if (this.viewDragHelper.settleCapturedViewAt(i, view.getTop())) {
            DismissRunnable dismissRunnable = new DismissRunnable(this, view, z);
            view.postOnAnimation(dismissRunnable);
        } else if (z) {
            SwipeDismissBehavior.OnDismissListener listener = this.listener;
            if (listener != null) {
                listener.onDismiss(view);
            }
        }
    }
}
