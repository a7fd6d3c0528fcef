/*
 * Holds a dialog holder and an action code, so showing or dismissing the dialog can be handed on
 * as a Runnable and done later.
 */
package recharge;

import androidx.media.ProgressDialogHolder;

/**
 * Action 0 shows the SpinnerDialog held in owner.dialog; every other value dismisses it.
 */
public final class DialogToggleRunnable implements Runnable {
    public final ProgressDialogHolder owner;
    public final int action;

    public DialogToggleRunnable(ProgressDialogHolder owner, int action) {
        this.action = action;
        this.owner = owner;
    }

    @Override
    public final void run() {
        // The holder's dialog is cast to SpinnerDialog, so any other dialog type there makes run
        // throw ClassCastException.
        switch (this.action) {
            case 0:
                ((SpinnerDialog) this.owner.dialog).show();
                return;
            default:
                ((SpinnerDialog) this.owner.dialog).dismiss();
                return;
        }
    }
}
