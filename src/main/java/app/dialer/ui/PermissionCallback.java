/*
 * Reacts to the result of a runtime permission request by kind. Kind 0 serves the call screen's
 * Bluetooth permission: a denial shows a toast and sends stop_bluetooth, and a grant either asks
 * to turn the adapter on or requests the HEADSET proxy with a BluetoothHeadsetListener of kind 2.
 * Any other kind belongs to PermissionDialogActivity: it forwards the result to the static
 * PermissionDialogActivity.listener and then finishes that activity.
 */
package app.dialer.ui;

import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.iftalab.runtimepermission.PermissionDialogActivity;
import com.elvalio.itelmobiledialer.dialer.CallFrameGUIActivity;
import permissions.PermissionListener;

public final class PermissionCallback implements PermissionListener {
    /**
     * Must be a CallFrameGUIActivity for kind 0 and a PermissionDialogActivity for any other kind,
     * as the casts below require.
     */
    public final AppCompatActivity activity;
    public final int kind;

    public PermissionCallback(AppCompatActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onDenied() {
        switch (this.kind) {
            case 0:
                CallFrameGUIActivity callFrameGUIActivity = (CallFrameGUIActivity) this.activity;
                Toast.makeText(callFrameGUIActivity, "Bluetooth permission denied", Toast.LENGTH_SHORT).show();
                callFrameGUIActivity.sendCallCommand("from_call", "stop_bluetooth");

                break;
            default:
                // The static listener must be set before a result arrives; it is called before
                // finish, so it runs while the dialog activity is still alive.
                PermissionDialogActivity.listener.onDenied();
                ((PermissionDialogActivity) this.activity).finish();
                break;
        }

    }

    @Override
    public final void onGranted() {
        switch (this.kind) {
            case 0:
                CallFrameGUIActivity callFrameGUIActivity = (CallFrameGUIActivity) this.activity;
                // With the adapter off, only the enable request starts. The
                // headset proxy is requested only when the adapter is already on.
                if (!callFrameGUIActivity.bluetoothAdapter.isEnabled()) {
                    // The enable request carries REQUEST_ENABLE_BLUETOOTH so the activity's result
                    // handling can tell it apart from other requests.
                    callFrameGUIActivity.startActivityForResult(new Intent("android.bluetooth.adapter.action.REQUEST_ENABLE"), CallFrameGUIActivity.REQUEST_ENABLE_BLUETOOTH);
                } else {
                    // Kind 2 makes the listener reach the activity through this callback.
                    BluetoothHeadsetListener bluetoothHeadsetListener = new BluetoothHeadsetListener(2, this);
                    // The proxy arrives asynchronously in the listener's onServiceConnected, which
                    // counts the devices and then starts Bluetooth or opens settings.
                    callFrameGUIActivity.bluetoothAdapter.getProfileProxy(callFrameGUIActivity, bluetoothHeadsetListener, BluetoothProfile.HEADSET);
                }

                break;
            default:
                PermissionDialogActivity.listener.onGranted();
                ((PermissionDialogActivity) this.activity).finish();

                break;
        }

    }
}
