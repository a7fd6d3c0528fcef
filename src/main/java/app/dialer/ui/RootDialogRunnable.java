package app.dialer.ui;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.d_2;
import androidx.appcompat.app.h_2;

import com.mxtone.m87282.R;
import com.elvalio.itelmobiledialer.dialer.RootActivity;

/**
 * Runnable for RootActivity. Action 0 shows the operator-code prompt; any other action shows
 * dialog 12.
 */
public final class RootDialogRunnable implements Runnable {
    public final int action;
    public final RootActivity activity;

    public RootDialogRunnable(RootActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    public final void run() {
        switch (this.action) {
            case 0:
                RootActivity rootActivity = this.activity;
                Dialog dialog2 = rootActivity.operatorCodeDialog;
                // Skips when the prompt is already showing, so repeated posts never stack two
                // dialogs. The new dialog is kept in operatorCodeDialog for this check.
                if (dialog2 == null || !dialog2.isShowing()) {
                    h_2 alertDialog = new h_2(rootActivity);
                    d_2 alertDialogParameters = alertDialog.a;
                    alertDialogParameters.e = "Operator Code";
                    alertDialogParameters.g = alertDialogParameters.a.getText(R.string.opcode_message);
                    View opCodeLayout = rootActivity.getLayoutInflater().inflate(R.layout.edittext_operatorcode, null);
                    EditText opCodeEditText = (EditText) opCodeLayout.findViewById(R.id.opcode);
                    alertDialogParameters.q = opCodeLayout;
                    alertDialogParameters.c = R.drawable.icon;
                    alertDialog.b(R.string.ok, null);
                    alertDialogParameters.m = new RootCancelListener(rootActivity, 1);
                    rootActivity.operatorCodeDialog = alertDialog.a();
                    // The show listener is set before show(), so it fires on this first display
                    // and wires the validating save.
                    rootActivity.operatorCodeDialog.setOnShowListener(new OperatorCodeDialogShowListener(rootActivity, opCodeEditText));
                    rootActivity.operatorCodeDialog.show();
                }
                return;
            default:
                this.activity.showDialog(12);
                return;
        }
    }
}
