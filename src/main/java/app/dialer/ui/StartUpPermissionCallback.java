package app.dialer.ui;

import android.Manifest;

import permission.PermissionStepCallback;

import com.karumi.dexter.Dexter;
import com.mxtone.m87282.R;
import com.elvalio.itelmobiledialer.dialer.StartUpActivtiy;

/**
 * A step in the start-up permission flow. Modes 0 and 1 behave the same in both methods and move
 * the activity to its next step. Any other mode requests the remaining permissions.
 */
public final class StartUpPermissionCallback implements PermissionStepCallback {

    public final StartUpActivtiy activity;
    public final int mode; // 0 and 1 continue the start-up flow, other values handle the remaining permissions

    public StartUpPermissionCallback(StartUpActivtiy activity, int mode) {
        this.activity = activity;
        this.mode = mode;
    }

    @Override
    public final void accept() {
        switch (mode) {
            case 0: {
                this.activity.afterFirstPermissionStep();
                break;
            }
            case 1: {
                this.activity.afterSecondPermissionStep();
                break;
            }
            default: {
                // These permissions are requested together (READ_CONTACTS, which GET_ACCOUNTS
                // brought along before Android 10, and PROCESS_OUTGOING_CALLS, which the phone
                // permissions brought along before Android 8, by name). The result goes to
                // activity.permissionsListener, so that field must be set before this runs.
                Dexter.withActivity(this.activity).withPermissions(
                        Manifest.permission.GET_ACCOUNTS,
                        Manifest.permission.READ_CONTACTS,
                        Manifest.permission.RECEIVE_BOOT_COMPLETED,
                        Manifest.permission.ACCESS_WIFI_STATE,
                        Manifest.permission.ACCESS_NETWORK_STATE,
                        Manifest.permission.READ_PHONE_STATE,
                        Manifest.permission.CALL_PHONE,
                        Manifest.permission.PROCESS_OUTGOING_CALLS,
                        Manifest.permission.RECORD_AUDIO
                ).withListener(this.activity.permissionsListener).check();
                break;
            }
        }
    }

    @Override
    public final void decline() {
        switch (mode) {
            case 0: {
                this.activity.afterFirstPermissionStep();
                break;
            }
            case 1: {
                this.activity.afterSecondPermissionStep();
                break;
            }
            default: {
                // For the remaining-permissions step, this result is treated as a denial.
                this.activity.getString(R.string.app_permission_message_denied);
                this.activity.onPermissionsDenied();
                break;
            }
        }
    }
}
