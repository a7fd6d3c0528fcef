package app.dialer.ui;

import android.content.DialogInterface;

import com.elvalio.itelmobiledialer.dialer.ITelMobileDialerGUI;

/**
 * Cancel handler for ITelMobileDialerGUI dialogs. Action 0 finishes the activity, 1 dismisses
 * DIALOG_NO_OPERATOR_CODE, and any other value closes the dialog through onDialogClosed.
 */
public final class DialerGuiCancelListener implements DialogInterface.OnCancelListener {
    public final int action;
    public final ITelMobileDialerGUI gui;

    public DialerGuiCancelListener(ITelMobileDialerGUI gui, int action) {
        this.action = action;
        this.gui = gui;
    }

    public final void onCancel(DialogInterface dialog) {
        switch (this.action) {
            case 0:
                this.gui.finish();
                return;
            case 1:
                this.gui.dismissDialog(ITelMobileDialerGUI.DIALOG_NO_OPERATOR_CODE);
                return;
            default:
                this.gui.onDialogClosed();
                return;
        }
    }
}
