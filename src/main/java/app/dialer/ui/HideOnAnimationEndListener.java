package app.dialer.ui;

import android.animation.Animator;
import android.view.View;

import com.elvalio.itelmobiledialer.dialer.CallFrameGUIActivity;

/**
 * Hides the activity's animated view once an animation finishes.
 */
public final class HideOnAnimationEndListener implements Animator.AnimatorListener {
    public final CallFrameGUIActivity activity;

    public HideOnAnimationEndListener(CallFrameGUIActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onAnimationCancel(Animator animator) {
    }

    @Override
    public final void onAnimationRepeat(Animator animator) {
    }

    @Override
    public final void onAnimationStart(Animator animator) {
    }

    @Override
    public final void onAnimationEnd(Animator animator) {
        // A cancelled animation also reaches onAnimationEnd, so the view hides then too unless
        // keepAnimatedView is set at that moment.
        if (!this.activity.keepAnimatedView) {
            this.activity.animatedView.setVisibility(View.GONE);
        }
    }
}
