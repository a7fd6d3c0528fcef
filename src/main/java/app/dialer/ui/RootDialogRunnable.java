/*
 * Builds and shows a dialog on RootActivity when run. The operator code prompt is kept in
 * operatorCodeDialog, so running again while it is on screen does nothing. Its OK button gets a
 * null handler here and receives its real one from OperatorCodeDialogShowListener once shown.
 * Cancelling the prompt goes to RootCancelListener action 1.
 */
package app.dialer.ui;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.mxtone.m87282.R;
import com.elvalio.itelmobiledialer.dialer.RootActivity;

/**
 * Runnable for RootActivity. Action 0 shows the operator-code prompt; any other action shows
 * the start-up alert.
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
                Dialog shownDialog = rootActivity.operatorCodeDialog;
                // A prompt that exists but was dismissed is rebuilt from scratch, with a new,
                // empty text field.
                if (shownDialog == null || !shownDialog.isShowing()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(rootActivity);
                    builder.setTitle("Operator Code");
                    builder.setMessage(rootActivity.getText(R.string.opcode_message));
                    View opCodeLayout = rootActivity.getLayoutInflater().inflate(R.layout.edittext_operatorcode, null);
                    EditText opCodeEditText = (EditText) opCodeLayout.findViewById(R.id.opcode);
                    builder.setView(opCodeLayout);
                    builder.setIcon(R.drawable.icon);
                    builder.setPositiveButton(R.string.ok, null);
                    builder.setOnCancelListener(new RootCancelListener(rootActivity, 1));
                    rootActivity.operatorCodeDialog = builder.create();
                    rootActivity.operatorCodeDialog.setOnShowListener(new OperatorCodeDialogShowListener(rootActivity, opCodeEditText));
                    rootActivity.operatorCodeDialog.show();
                }
                return;
            default:
                // Activity.showDialog builds this dialog through the activity's onCreateDialog on
                // first use and reuses it after that.
                this.activity.showDialog(RootActivity.DIALOG_START_ALERT);
                return;
        }
    }
}
