/*
 * Reacts to a RootActivity dialog being cancelled, for example by the back key. Action 0 finishes
 * the activity. Any other action, which RootDialogRunnable uses for the operator code prompt,
 * dismisses the dialog and calls onOperatorCodeCancelled.
 */
package app.dialer.ui;

import android.content.DialogInterface;

import com.elvalio.itelmobiledialer.dialer.RootActivity;

public final class RootCancelListener implements DialogInterface.OnCancelListener {
    public final int action;
    public final RootActivity activity;

    public RootCancelListener(RootActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    public final void onCancel(DialogInterface dialog) {
        switch (this.action) {
            case 0:
                this.activity.finish();
                return;
            default:
                RootActivity rootActivity = this.activity;
                rootActivity.getClass();
                dialog.dismiss();
                rootActivity.onOperatorCodeCancelled();
                return;

        }
    }
}
