/*
 * ViewDragHelper callback that drives swipe-to-dismiss for a SwipeDismissBehavior. On capture it
 * records the pointer and the view's starting left edge, which every later step measures from.
 * While dragging it clamps horizontal movement to the allowed direction, keeps the view vertically
 * fixed and fades alpha by distance. On release it picks a target one width away or back at the
 * start, and lets viewDragHelper settle there, either posting a DismissRunnable or notifying the
 * listener at once; viewDragHelper must be set before any release, since onViewReleased uses it
 * unchecked.
 */
package swipe;

import android.view.View;
import android.view.ViewParent;

import androidx.customview.widget.ViewDragHelper;

import com.google.android.material.behavior.SwipeDismissBehavior;

public final class DismissDragCallback extends ViewDragHelper.Callback {
    public final SwipeDismissBehavior behavior;
    /**
     * Holds INVALID_POINTER between gestures, so until release resets it only the capturing
     * pointer can capture again.
     */
    public int activePointerId;
    /**
     * Left edge at capture; clamping, fading and the dismiss threshold all measure offsets from
     * it.
     */
    public int originalLeft;
    // The behavior keeps these package-private, so the callback holds its own (library defaults).
    public ViewDragHelper viewDragHelper;
    public SwipeDismissBehavior.OnDismissListener listener;
    /**
     * True only while requestDisallowInterceptTouchEvent runs in onViewCaptured.
     */
    public boolean requestingDisallowInterceptTouchEvent;
    public int swipeDirection = SwipeDismissBehavior.SWIPE_DIRECTION_ANY;
    /**
     * Both distances are fractions of the view width.
     */
    public float alphaStartSwipeDistance = 0.0f;
    public float alphaEndSwipeDistance = 0.5f;

    public DismissDragCallback(SwipeDismissBehavior swipeDismissBehavior) {
        behavior = swipeDismissBehavior;
        activePointerId = ViewDragHelper.INVALID_POINTER;
    }

    @Override
    public final boolean tryCaptureView(View view, int pointerId) {
        return (this.activePointerId == ViewDragHelper.INVALID_POINTER || this.activePointerId == pointerId) && this.behavior.canSwipeDismissView(view);
    }

    @Override
    public final void onViewCaptured(View view, int pointerId) {
        this.activePointerId = pointerId;
        this.originalLeft = view.getLeft();
        ViewParent parent = view.getParent();
        // Asking the parent not to intercept keeps the rest of the gesture with this view; a view
        // without a parent skips this.
        if (parent != null) {
            this.requestingDisallowInterceptTouchEvent = true;
            parent.requestDisallowInterceptTouchEvent(true);
            this.requestingDisallowInterceptTouchEvent = false;
        }
    }

    @Override
    public final void onViewDragStateChanged(int state) {
        if (this.listener != null) {
            this.listener.onDragStateChanged(state);
        }
    }

    @Override
    public final void onViewPositionChanged(View view, int left, int top, int dx, int dy) {
        // Example: width 400, start 0.1 and end 0.6 give a fade from 40 to 240 px, so a 140 px
        // offset yields alpha 1 - 100/200 = 0.5.
        float fadeStart = view.getWidth() * this.alphaStartSwipeDistance;
        float fadeEnd = view.getWidth() * this.alphaEndSwipeDistance;
        // The offset is taken either way from the start, so left and right drags fade alike.
        float distance = Math.abs(left - this.originalLeft);
        if (distance <= fadeStart) {
            view.setAlpha(1.0f);
        } else if (distance >= fadeEnd) {
            view.setAlpha(0.0f);
        } else {
            // If fadeStart equals fadeEnd, every offset takes one of the first two branches, so this
            // division never sees a zero denominator.
            view.setAlpha(Math.min(Math.max(0.0f, 1.0f - ((distance - fadeStart) / (fadeEnd - fadeStart))), 1.0f));
        }
    }

    @Override
    public final int clampViewPositionHorizontal(View view, int left, int dx) {
        // Right-to-left layout swaps the allowed side for directions 0 and 1.
        boolean rtl = view.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
        int minLeft;
        int maxLeft;
        // Direction 0 allows only the end side, 1 only the start side, and any other value allows up
        // to one width either way. Example: originalLeft 0, width 300, direction 0, left-to-right
        // clamps to 0..300.
        if (this.swipeDirection != SwipeDismissBehavior.SWIPE_DIRECTION_START_TO_END) {
            if (this.swipeDirection != SwipeDismissBehavior.SWIPE_DIRECTION_END_TO_START) {
                minLeft = this.originalLeft - view.getWidth();
                maxLeft = view.getWidth() + this.originalLeft;
            } else if (rtl) {
                minLeft = this.originalLeft;
                maxLeft = view.getWidth() + minLeft;
            } else {
                minLeft = this.originalLeft - view.getWidth();
                maxLeft = this.originalLeft;
            }
        } else if (rtl) {
            minLeft = this.originalLeft - view.getWidth();
            maxLeft = this.originalLeft;
        } else {
            minLeft = this.originalLeft;
            maxLeft = view.getWidth() + minLeft;
        }
        // The proposed left is clamped into the range; in the 0..300 example, 350 becomes 300 and
        // -20 becomes 0.
        return Math.min(Math.max(minLeft, left), maxLeft);
    }

    @Override
    public final int clampViewPositionVertical(View view, int top, int dy) {
        // Returning the current top keeps the view from moving vertically.
        return view.getTop();
    }

    @Override
    public final int getViewHorizontalDragRange(View view) {
        return view.getWidth();
    }

    @Override
    public final void onViewReleased(View view, float xVelocity, float yVelocity) {
        boolean dismiss;
        int targetLeft;
        // Resetting first lets any pointer capture the view in the next gesture.
        this.activePointerId = ViewDragHelper.INVALID_POINTER;
        int width = view.getWidth();
        // Without a fling, the view dismisses once it is at least half its width from the start;
        // for width 300 that is 150 px either way.
        if (xVelocity == 0.0f) {
            dismiss = Math.abs(view.getLeft() - this.originalLeft) >= Math.round(view.getWidth() * 0.5f);
        } else {
            boolean rtl = view.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
            // A fling decides by direction: 2 accepts any, 0 toward the end, 1 toward the start,
            // and other values never dismiss.
            if (this.swipeDirection == SwipeDismissBehavior.SWIPE_DIRECTION_ANY) {
                dismiss = true;
            } else if (this.swipeDirection == SwipeDismissBehavior.SWIPE_DIRECTION_START_TO_END) {
                // In right-to-left layout the end side lies to the left, so the velocity sign
                // tests are swapped.
                dismiss = rtl ? xVelocity < 0.0f : xVelocity > 0.0f;
            } else if (this.swipeDirection == SwipeDismissBehavior.SWIPE_DIRECTION_END_TO_START) {
                dismiss = rtl ? xVelocity > 0.0f : xVelocity < 0.0f;
            } else {
                dismiss = false;
            }
        }
        if (dismiss) {
            // A leftward fling targets one width left; otherwise the side the view sits on
            // decides. Example: originalLeft 0, width 300, no velocity and left -200 dismiss to
            // -300.
            targetLeft = !(xVelocity < 0.0f) ? view.getLeft() >= this.originalLeft ? this.originalLeft + width : this.originalLeft - width : this.originalLeft - width;
        } else {
            targetLeft = this.originalLeft;
        }
        // A true result means movement remains, so DismissRunnable continues settling on each
        // frame and reports at the end; when the view is already at the target, a decided
        // dismissal is reported at once.
        if (this.viewDragHelper.settleCapturedViewAt(targetLeft, view.getTop())) {
            view.postOnAnimation(new DismissRunnable(this, view, dismiss));
        } else if (dismiss) {
            if (this.listener != null) {
                this.listener.onDismiss(view);
            }
        }
    }
}
