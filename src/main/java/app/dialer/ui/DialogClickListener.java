/*
 * Handles a dialog button by kind: kind 0 opens SettingsActivity from ITelMobileDialerGUI, kind 1
 * puts SettingsActivity's language spinner back to the saved position, and any other kind reports
 * a denial to a PermissionListener and cancels the dialog. The which argument is ignored in every
 * kind.
 */
package app.dialer.ui;

import android.content.DialogInterface;
import android.content.Intent;

import com.elvalio.itelmobiledialer.dialer.ITelMobileDialerGUI;
import com.elvalio.itelmobiledialer.dialer.SettingsActivity;
import permissions.PermissionListener;

public final class DialogClickListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final Object target;

    public DialogClickListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        switch (this.kind) {
            case 0: {
                ITelMobileDialerGUI dialerGui = (ITelMobileDialerGUI) this.target;
                Intent intent = new Intent(dialerGui, SettingsActivity.class);
                intent.putExtra("started_from", "mobilediaelrGui");
                // Request code 1 identifies this launch when its result returns to the GUI.
                dialerGui.startActivityForResult(intent, 1);
                return;
            }
            case 1: {
                SettingsActivity settingsActivity = (SettingsActivity) this.target;
                // Position 0 is used when language_iso_position was never saved, so on a fresh
                // install the spinner goes to its first entry.
                settingsActivity.languageSpinner.setSelection(settingsActivity.preferences.getInt("language_iso_position", 0));
                return;
            }
            default:
                ((PermissionListener) this.target).onDenied();
                // cancel comes after onDenied, so the listener runs while the dialog is still
                // open.
                dialogInterface.cancel();
                return;
        }
    }

}
