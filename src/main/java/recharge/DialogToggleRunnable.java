package recharge;

import androidx.media.g;

/**
 * Action 0 shows the SpinnerDialog held in owner.f; every other value dismisses it.
 */
public final class DialogToggleRunnable implements Runnable {
    public final g owner;
    public final int action;

    public DialogToggleRunnable(g owner, int action) {
        this.action = action;
        this.owner = owner;
    }

    @Override
    public final void run() {
        switch (this.action) {
            case 0:
                ((SpinnerDialog) this.owner.f).show();
                return;
            default:
                ((SpinnerDialog) this.owner.f).dismiss();
                return;
        }
    }
}
