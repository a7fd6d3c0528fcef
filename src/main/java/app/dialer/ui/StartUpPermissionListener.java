/*
 * Receives Dexter's result for the start-up permission set. If any permission is permanently
 * denied, it shows a dialog that cannot be cancelled, with a settings button and a cancel button.
 * If some are denied but none permanently, it calls activity.onPermissionsDenied. If all are
 * granted, it launches RootActivity and finishes StartUpActivtiy without transition animations.
 */
package app.dialer.ui;

import android.app.AlertDialog;
import android.content.Intent;

import logging.Logger;

import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.mxtone.m87282.R;
import com.elvalio.itelmobiledialer.dialer.RootActivity;
import com.elvalio.itelmobiledialer.dialer.StartUpActivtiy;

import java.util.List;

public final class StartUpPermissionListener implements MultiplePermissionsListener {

    public final StartUpActivtiy activity;

    public StartUpPermissionListener(StartUpActivtiy activity) {
        this.activity = activity;
    }

    @Override
    public final void onPermissionRationaleShouldBeShown(List list, PermissionToken permissionToken) {
        // Continues at once without showing a rationale, so the system prompt appears again.
        permissionToken.continuePermissionRequest();
    }

    @Override
    public final void onPermissionsChecked(MultiplePermissionsReport multiplePermissionsReport) {
        if (multiplePermissionsReport.isAnyPermissionPermanentlyDenied()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
            builder.setTitle(this.activity.getString(R.string.need_permission));
            builder.setMessage(this.activity.getString(R.string.go_to_settings));
            // Back presses and outside taps do not dismiss it, so one of the two buttons must be
            // chosen.
            builder.setCancelable(false);

            // Mode 1 opens app settings and mode 0 cancels and finishes the activity.
            builder.setPositiveButton(this.activity.getString(R.string.go_to_settings_btn), new StartUpDialogClickListener(this.activity, 1));
            builder.setNegativeButton(this.activity.getString(R.string.cancel), new StartUpDialogClickListener(this.activity, 0));
            builder.show();
        } else if (!multiplePermissionsReport.areAllPermissionsGranted()) {
            this.activity.getString(R.string.app_permission_message_denied);
            this.activity.onPermissionsDenied();
        } else if (multiplePermissionsReport.areAllPermissionsGranted()) {
            Logger.trace(new Object[0]);
            final Intent intent = new Intent(this.activity, RootActivity.class);
            this.activity.startActivity(intent);
            // Called both after startActivity and after finish, so neither the opening nor the
            // closing transition animates.
            this.activity.overridePendingTransition(0, 0);
            this.activity.finish();
            this.activity.overridePendingTransition(0, 0);
        }
    }
}
