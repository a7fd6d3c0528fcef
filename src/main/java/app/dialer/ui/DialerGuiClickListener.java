/*
 * Routes a dialog button tap to the dialer GUI activity. The effect comes from the action fixed at
 * construction, not from which button was pressed.
 */
package app.dialer.ui;

import android.content.DialogInterface;
import android.content.Intent;

import com.elvalio.itelmobiledialer.dialer.ITelMobileDialerGUI;

/**
 * Dialog button handler for ITelMobileDialerGUI, chosen by action. 0 and unknown values close the
 * dialog, 1 opens Wi-Fi settings, 2 finishes the activity, and 3 and 4 open
 * DIALOG_NO_OPERATOR_CODE and DIALOG_OPERATOR_CODE.
 */
public final class DialerGuiClickListener implements DialogInterface.OnClickListener {
    public final int action;
    public final ITelMobileDialerGUI gui;

    public DialerGuiClickListener(ITelMobileDialerGUI gui, int action) {
        this.action = action;
        this.gui = gui;
    }

    public final void onClick(DialogInterface dialog, int which) {
        switch (this.action) {
            case 0:
                this.gui.onDialogClosed();
                return;
            case 1:
                // The Wi-Fi settings screen is opened by its action string, and wifiSettingsOpened
                // is set on the gui so the activity keeps a record that it sent the user there.
                this.gui.startActivity(new Intent("android.settings.WIFI_SETTINGS"));
                this.gui.wifiSettingsOpened = true;
                return;
            case 2:
                this.gui.finish();
                return;
            case 3:
                // Cases 3 and 4 differ only in the dialog id; both take their arguments from
                // createDialogArgs.
                this.gui.openDialog(ITelMobileDialerGUI.DIALOG_NO_OPERATOR_CODE, this.gui.createDialogArgs());
                return;
            case 4:
                this.gui.openDialog(ITelMobileDialerGUI.DIALOG_OPERATOR_CODE, this.gui.createDialogArgs());
                return;
            default:
                this.gui.onDialogClosed();
                return;
        }
    }
}
