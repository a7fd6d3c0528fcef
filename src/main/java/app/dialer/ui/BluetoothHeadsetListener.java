/*
 * Takes the HEADSET profile proxy for the call screen, counts the connected headsets and,
 * depending on kind, routes call audio to Bluetooth or reacts to there being none. The target is a
 * CallFrameGUIActivity for kinds 0 and 1 and a PermissionCallback for any other kind;
 * PermissionCallback.onGranted creates one with kind 2 once the permission is granted. Each path
 * stores the proxy in the activity's bluetoothHeadset field, reads the device list, closes the
 * proxy and writes connectedDeviceCount, and onServiceDisconnected clears bluetoothHeadset again.
 * Audio changes go out as sendCallCommand("from_call", ...) commands.
 */
package app.dialer.ui;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.widget.Toast;

import androidx.core.content.PermissionChecker;
import com.mxtone.m87282.R;
import com.elvalio.itelmobiledialer.dialer.CallFrameGUIActivity;
import logging.Logger;
import logging.LoggerHolder;

import java.util.List;

// Kinds 0 and 2 open the Bluetooth settings unless exactly one device is connected,
// kind 1 reports the missing device instead; kind 2 reaches the activity through a PermissionCallback.
public final class BluetoothHeadsetListener implements BluetoothProfile.ServiceListener {
    /**
     * The callbacks cast this by kind, so it must be a CallFrameGUIActivity for kinds 0 and 1 and
     * a PermissionCallback for any other kind; the casts sit outside the try blocks, so a wrong
     * type throws ClassCastException to the caller.
     */
    public final Object target;
    /**
     * Fixed at construction and read by both callbacks; values other than 0 and 1 take the default
     * branch.
     */
    public final int kind;

    public BluetoothHeadsetListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onServiceConnected(int profile, BluetoothProfile proxy) {
        switch (this.kind) {
            case 0: {
                CallFrameGUIActivity activity = (CallFrameGUIActivity) this.target;
                // Connections for any profile other than HEADSET are ignored.
                if (profile == BluetoothProfile.HEADSET) {
                    try {
                        // The proxy is stored before the permission check, so the activity holds
                        // it even when nothing else runs.
                        activity.bluetoothHeadset = (BluetoothHeadset) proxy;
                        Object[] emptyArgs = new Object[0];
                        Logger.info(emptyArgs);
                        // Without BLUETOOTH_CONNECT granted, nothing
                        // else happens. The devices aren't counted, audio isn't started and
                        // settings don't open.
                        if (PermissionChecker.checkSelfPermission(activity, "android.permission.BLUETOOTH_CONNECT") == PermissionChecker.PERMISSION_GRANTED) {
                            Object[] sizeArgs = new Object[1];
                            // The device list is read before the proxy is closed on the next line;
                            // after that the method works only from this list and does not query
                            // the proxy again, though bluetoothHeadset still refers to it.
                            List<BluetoothDevice> connectedDevices = activity.bluetoothHeadset.getConnectedDevices();
                            activity.bluetoothAdapter.closeProfileProxy(BluetoothProfile.HEADSET, activity.bluetoothHeadset);
                            sizeArgs[0] = Integer.valueOf(connectedDevices.size());
                            Logger.info(sizeArgs);
                            activity.connectedDeviceCount = connectedDevices.size();
                            Logger.info(activity.connectedDeviceCount);
                            // Only exactly one device counts as a target; zero devices and two or
                            // more both fall through to the Bluetooth settings screen, so a count
                            // of 0 and a count of 2 end the same way.
                            if (activity.connectedDeviceCount == 1) {
                                Toast.makeText(activity, activity.getString(R.string.bluetooth_on), Toast.LENGTH_SHORT).show();
                                activity.sendCallCommand("from_call", "start_bluetooth");
                                return;
                            }
                            // The flag is set before the settings activity starts, so the activity
                            // records that it sent the user there.
                            activity.openedBluetoothSettings = true;
                            Intent intent = new Intent();
                            intent.setAction("android.settings.BLUETOOTH_SETTINGS");
                            activity.startActivity(intent);
                            return;
                        }
                    } catch (Exception e) {
                        // Any exception, such as a failing getConnectedDevices or startActivity,
                        // is logged without its details and the case then returns.
                        LoggerHolder.logError();
                    }
                }
                return;
            }
            case 1: {
                CallFrameGUIActivity activity = (CallFrameGUIActivity) this.target;
                if (profile == BluetoothProfile.HEADSET) {
                    try {
                        activity.bluetoothHeadset = (BluetoothHeadset) proxy;
                        Object[] emptyArgs = new Object[0];
                        Logger.info(emptyArgs);
                        if (PermissionChecker.checkSelfPermission(activity, "android.permission.BLUETOOTH_CONNECT") == PermissionChecker.PERMISSION_GRANTED) {
                            Object[] sizeArgs = new Object[1];
                            List<BluetoothDevice> connectedDevices = activity.bluetoothHeadset.getConnectedDevices();
                            activity.bluetoothAdapter.closeProfileProxy(BluetoothProfile.HEADSET, activity.bluetoothHeadset);
                            sizeArgs[0] = Integer.valueOf(connectedDevices.size());
                            Logger.info(sizeArgs);
                            activity.connectedDeviceCount = connectedDevices.size();
                            // Same count test as kind 0, but here zero or several devices undo the
                            // Bluetooth state instead of opening settings.
                            if (activity.connectedDeviceCount == 1) {
                                // Kinds 0 and 2 show their toast with LENGTH_SHORT.
                                Toast.makeText(activity, R.string.bluetooth_on, Toast.LENGTH_LONG).show();
                                activity.sendCallCommand("from_call", "start_bluetooth");
                                return;
                            }
                            // Any count other than 1 ends here, e.g. 0 or 3: the user is told, the
                            // call is sent stop_bluetooth and the toggle is unchecked.
                            Toast.makeText(activity, R.string.no_connected_device, Toast.LENGTH_LONG).show();
                            activity.sendCallCommand("from_call", "stop_bluetooth");
                            activity.bluetoothToggle.setChecked(false);
                            return;
                        }
                        // Reached only without BLUETOOTH_CONNECT; the proxy stays stored and the
                        // toggle keeps its state.
                        return;
                    } catch (Exception e) {
                        LoggerHolder.logError();
                        return;
                    }
                } else {
                    return;
                }
            }
            default: {
                // Kind 2 reaches the activity through the callback's activity field, which must
                // hold a CallFrameGUIActivity.
                CallFrameGUIActivity activity = (CallFrameGUIActivity) ((PermissionCallback) this.target).activity;
                // From here the steps match kind 0, including opening settings when the count is
                // not 1.
                if (profile == BluetoothProfile.HEADSET) {
                    try {
                        activity.bluetoothHeadset = (BluetoothHeadset) proxy;
                        Object[] emptyArgs = new Object[0];
                        Logger.info(emptyArgs);
                        if (PermissionChecker.checkSelfPermission(activity, "android.permission.BLUETOOTH_CONNECT") == PermissionChecker.PERMISSION_GRANTED) {
                            Object[] sizeArgs = new Object[1];
                            List<BluetoothDevice> connectedDevices = activity.bluetoothHeadset.getConnectedDevices();
                            activity.bluetoothAdapter.closeProfileProxy(BluetoothProfile.HEADSET, activity.bluetoothHeadset);
                            sizeArgs[0] = Integer.valueOf(connectedDevices.size());
                            Logger.info(sizeArgs);
                            activity.connectedDeviceCount = connectedDevices.size();
                            Logger.info(activity.connectedDeviceCount);
                            if (activity.connectedDeviceCount == 1) {
                                Toast.makeText(activity, activity.getString(R.string.bluetooth_on), Toast.LENGTH_SHORT).show();
                                activity.sendCallCommand("from_call", "start_bluetooth");
                                return;
                            }
                            activity.openedBluetoothSettings = true;
                            Intent intent = new Intent();
                            intent.setAction("android.settings.BLUETOOTH_SETTINGS");
                            activity.startActivity(intent);
                            return;
                        }
                    } catch (Exception e) {
                        LoggerHolder.logError();
                    }
                }
                return;
            }
        }
    }

    @Override
    public final void onServiceDisconnected(int profile) {
        // Each kind finds the activity the same way as onServiceConnected and clears
        // bluetoothHeadset only for the HEADSET profile; other profiles leave it set.
        switch (this.kind) {
            case 0:
                if (profile == BluetoothProfile.HEADSET) {
                    ((CallFrameGUIActivity) this.target).bluetoothHeadset = null;
                    return;
                }
                return;
            case 1:
                if (profile == BluetoothProfile.HEADSET) {
                    ((CallFrameGUIActivity) this.target).bluetoothHeadset = null;
                    return;
                }
                return;
            default:
                if (profile == BluetoothProfile.HEADSET) {
                    ((CallFrameGUIActivity) ((PermissionCallback) this.target).activity).bluetoothHeadset = null;
                    return;
                }
                return;
        }
    }

}
