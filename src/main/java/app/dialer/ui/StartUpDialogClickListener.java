/*
 * Buttons of the permanently-denied permission dialog. Mode 0 cancels the dialog and finishes
 * StartUpActivtiy. Any other mode cancels it and opens this app's details screen in system
 * settings.
 */
package app.dialer.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.elvalio.itelmobiledialer.dialer.StartUpActivtiy;

public final class StartUpDialogClickListener implements DialogInterface.OnClickListener {

    public final StartUpActivtiy activity;
    public final int mode; // 0 = cancel, otherwise go to settings

    public StartUpDialogClickListener(StartUpActivtiy activity, int mode) {
        this.activity = activity;
        this.mode = mode;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        switch (mode) {
            case 0: // cancel
                dialogInterface.cancel();
                activity.finish();
                break;
            default: // go to settings
                dialogInterface.cancel();
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                // The URI is built from the app's own package name, so the settings page shown
                // belongs to this app.
                Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
                intent.setData(uri);
                // Request code 1037 lets the return from settings be told apart in the activity's
                // result callback.
                activity.startActivityForResult(intent, 1037);
                break;
        }
    }
}
