package app.dialer.ui;

import android.content.Intent;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.iftalab.runtimepermission.PermissionDialogActivity;
import com.elvalio.itelmobiledialer.dialer.CallFrameGUIActivity;
import permissions.PermissionListener;

/**
 * Kind 0 handles Bluetooth for a call screen. Any other kind forwards the result to
 * PermissionDialogActivity.listener, then closes that activity.
 */
public final class PermissionCallback implements PermissionListener {
    public final AppCompatActivity activity;
    public final int kind;

    public PermissionCallback(AppCompatActivity appCompatActivity, int i) {
        this.kind = i;
        this.activity = appCompatActivity;
    }

    @Override
    public final void onDenied() {
        switch (this.kind) {
            case 0:
                CallFrameGUIActivity callFrameGUIActivity = (CallFrameGUIActivity) this.activity;
                Toast.makeText(callFrameGUIActivity, "Bluetooth permission denied", 0).show();
                boolean z = CallFrameGUIActivity.activeState;
                // On denial the call is also told stop_bluetooth.
                callFrameGUIActivity.sendCallCommand("from_call", "stop_bluetooth");

                break;
            default:
                // The shared listener hears the result before the dialog activity finishes.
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
                // With the adapter off, only the enable request (request code 100) starts. The
                // headset proxy is requested only when the adapter is already on.
                if (!callFrameGUIActivity.bluetoothAdapter.isEnabled()) {
                    callFrameGUIActivity.startActivityForResult(new Intent("android.bluetooth.adapter.action.REQUEST_ENABLE"), 100);
                } else {
                    // Kind 2 makes the listener reach the activity through this callback. Profile
                    // 1 is HEADSET.
                    BluetoothHeadsetListener bluetoothHeadsetListener = new BluetoothHeadsetListener(2, this);
                    callFrameGUIActivity.bluetoothAdapter.getProfileProxy(callFrameGUIActivity, bluetoothHeadsetListener, 1);
                }

                break;
            default:
                PermissionDialogActivity.listener.onGranted();
                ((PermissionDialogActivity) this.activity).finish();

                break;
        }

    }
}
