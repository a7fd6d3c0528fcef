package recharge;

import androidx.media.ProgressDialogHolder;

/**
 * Action 0 shows the SpinnerDialog held in owner.f; every other value dismisses it.
 */
public final class DialogToggleRunnable implements Runnable {
    public final ProgressDialogHolder owner;
    public final int action;

    public DialogToggleRunnable(ProgressDialogHolder gVar, int i) {
        this.action = i;
        this.owner = gVar;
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
