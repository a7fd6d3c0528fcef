/*
 * Click handler whose three Object fields mean different things depending on action. Action 0
 * serves the OK button of the operator code prompt. It accepts text only if it is not blank after
 * trimming, saves it untrimmed as op_code and lets RootActivity continue starting up. Otherwise it
 * shows a toast and leaves the dialog open. Other actions cancel a permission dialog and pass the
 * activity to the matching PermissionPrompt handler.
 */
package app.dialer.ui;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AlertDialog;

import app.permission.PermissionPrompt;

import com.elvalio.itelmobiledialer.dialer.RootActivity;

/**
 * The fields are cast according to action. Action 0 expects a RootActivity, an EditText and the
 * DialogInterface. Any other action expects an AlertDialog, a String key and an AppCompatActivity.
 */
public final class MultiActionClickListener implements View.OnClickListener {
    public final int action;
    public final Object context;
    public final Object payload;
    public final Object host;

    public MultiActionClickListener(Object context, Object payload, Object host, int action) {
        this.action = action;
        this.context = context;
        this.payload = payload;
        this.host = host;
    }

    public final void onClick(View view) {
        switch (this.action) {
            case 0:
                RootActivity rootActivity = (RootActivity) this.context;
                EditText editText = (EditText) this.payload;
                DialogInterface dialogInterface = (DialogInterface) this.host;
                rootActivity.getClass();
                // For example, "  " trims to length 0 and is refused, while " 12 " passes and is
                // stored with its spaces.
                if (editText.getText().toString().trim().length() > 0) {
                    dialogInterface.dismiss();
                    rootActivity.preferences.edit().putString("op_code", editText.getText().toString()).commit();
                    rootActivity.continueStartup();
                    return;
                }
                Toast.makeText(rootActivity, "Please enter operator code first.", Toast.LENGTH_LONG).show();
                return;
            default:
                AlertDialog dialog = (AlertDialog) this.context;
                String key = (String) this.payload;
                AppCompatActivity activity = (AppCompatActivity) this.host;
                dialog.cancel();
                // Only the exact key NOTIFICATION goes to the notification handler; any other key,
                // including a different letter case, goes to the default handler.
                if (key.equals("NOTIFICATION")) {
                    PermissionPrompt.onNotificationConfirmed(activity);
                } else {
                    PermissionPrompt.onDefaultConfirmed(activity);
                }

                return;
        }
    }
}
