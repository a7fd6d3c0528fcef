/*
 * When the operator code dialog appears, gives its OK button MultiActionClickListener action 0.
 * The button exists only once the dialog is shown. A listener set on it here replaces the dialog's
 * own handling, so a blank entry no longer closes the dialog.
 */
package app.dialer.ui;

import android.content.DialogInterface;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.elvalio.itelmobiledialer.dialer.RootActivity;

public final class OperatorCodeDialogShowListener implements DialogInterface.OnShowListener {
    public final RootActivity activity;
    public final EditText numberField;

    public OperatorCodeDialogShowListener(RootActivity activity, EditText numberField) {
        this.activity = activity;
        this.numberField = numberField;
    }

    public final void onShow(DialogInterface dialog) {
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new MultiActionClickListener(this.activity, this.numberField, dialog, 0));
    }
}
