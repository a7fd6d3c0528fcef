package swipe;

import android.view.View;
import android.view.ViewParent;

import androidx.core.view.b1_2;
import androidx.fragment.app.h_2;

import com.google.android.material.behavior.SwipeDismissBehavior;

import java.util.WeakHashMap;

import dismiss.DismissListener;
import dismiss.PauseCallback;

import support.NetworkUtil;

/**
 * Drag handling for a swiped view. Only one pointer drives it at a time, and the view fades with
 * horizontal distance. On release the view either settles one width away and is dismissed, or
 * settles back to where the drag began.
 */
public final class DismissDragCallback extends NetworkUtil {
    public final SwipeDismissBehavior behavior;
    public int activePointerId;
    public int originalLeft;

    public DismissDragCallback(SwipeDismissBehavior swipeDismissBehavior) {
        behavior = swipeDismissBehavior;
        // A value of -1 means no pointer owns the drag, so any pointer may start one.
        activePointerId = -1;
    }

    @Override
    public final boolean tryCaptureView(View view, int i) {
        // A second pointer is refused while another pointer owns the drag.
        int i2 = this.activePointerId;
        return (i2 == -1 || i2 == i) && this.behavior.w(view);
    }

    @Override
    public final void onViewCaptured(View view, int i) {
        this.activePointerId = i;
        // This start position is the reference for clamping, fading and the settle target.
        this.originalLeft = view.getLeft();
        ViewParent parent = view.getParent();
        if (parent != null) {
            this.behavior.e = true;
            // Asking ancestors not to intercept keeps them from taking the touch stream mid-drag.
            parent.requestDisallowInterceptTouchEvent(true);
            this.behavior.e = false;
        }
    }

    @Override
    public final void onViewDragStateChanged(int i) {
        DismissListener listener = this.behavior.c;
        if (listener != null) {
            PauseCallback callback = listener.owner.callback;
            // Only states 0, 1 and 2 act on the callback; any other state leaves it untouched.
            if (i == 0) {
                h_2.w().I(callback);
            } else if (i == 1 || i == 2) {
                h_2.w().G(callback);
            }
        }
    }

    @Override
    public final void onViewPositionChanged(View view, int i, int i2) {
        // Example: width 400, g 0.1 and h 0.6 give a fade from 40 to 240 px, so a 140 px offset
        // yields alpha 1 - 100/200 = 0.5.
        float width = ((float) view.getWidth()) * this.behavior.g;
        float width2 = ((float) view.getWidth()) * this.behavior.h;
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
    public final int clampViewPositionHorizontal(View view, int i) {
        WeakHashMap weakHashMap = b1_2.a;
        // Layout direction 1 is right-to-left, which swaps the allowed side for f values 0 and 1.
        boolean z = view.getLayoutDirection() == 1;
        int i2 = this.behavior.f;
        int i3;
        int i4;
        // f 0 allows only the end side, f 1 only the start side, and any other value allows up to
        // one width either way. Example: originalLeft 0, width 300, f 0, left-to-right clamps to
        // 0..300.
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
    public final int clampViewPositionVertical(View view, int i) {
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
            WeakHashMap weakHashMap = b1_2.a;
            boolean z2 = view.getLayoutDirection() == 1;
            int i2 = this.behavior.f;
            // A fling decides by direction: f 2 accepts any, 0 toward the end, 1 toward the start,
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
        if (this.behavior.b.s(i, view.getTop())) {
            DismissRunnable dismissRunnable = new DismissRunnable(this.behavior, view, z);
            WeakHashMap weakHashMap = b1_2.a;
            view.postOnAnimation(dismissRunnable);
        } else if (z) {
            DismissListener listener = this.behavior.c;
            if (listener != null) {
                listener.onDismiss(view);
            }
        }
    }
}
