package app.dialer.ui;

import android.animation.Animator;
import android.view.View;

import com.elvalio.itelmobiledialer.dialer.CallFrameGUIActivity;

/**
 * Hides the activity's DTMF keypad once its animation finishes.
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
        // keypadShown is set at that moment.
        if (!this.activity.keypadShown) {
            this.activity.keypadView.setVisibility(View.GONE);
        }
    }
}
