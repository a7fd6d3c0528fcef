/*
 * Touch listener for RootActivity views that never consumes an event. Whatever the action, onTouch
 * returns false, so the touched view's own touch handling runs as if no listener were set.
 */
package app.dialer.ui;

import android.view.MotionEvent;
import android.view.View;

import com.elvalio.itelmobiledialer.dialer.RootActivity;

public final class RootTouchListener implements View.OnTouchListener {
    public final int action;
    public final RootActivity activity;

    public RootTouchListener(RootActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    public final boolean onTouch(View v, MotionEvent event) {
        switch (this.action) {
            case 0:
                this.activity.getClass();
                event.getAction();
                return false;
            case 1:
                this.activity.getClass();
                event.getAction();
                return false;
            default:
                this.activity.getClass();
                event.getAction();
                return false;
        }
    }
}
