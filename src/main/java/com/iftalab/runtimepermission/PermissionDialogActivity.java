/*
 * Requests the single runtime permission named in the intent extra. It turns the answer into
 * onGranted or onDenied on a PermissionCallback built for this activity.
 */
package com.iftalab.runtimepermission;

import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.dialer.ui.PermissionCallback;
import permissions.PermissionListener;

/**
 * Asks for one runtime permission (extra {@link #EXTRA_PERMISSION}) and reports the answer to
 * {@link #listener} through PermissionCallback, which then closes this screen.
 */
public class PermissionDialogActivity extends AppCompatActivity {
    public static final String EXTRA_PERMISSION = "permission";
    public static PermissionListener listener;
    private PermissionCallback callback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        callback = new PermissionCallback(this, 1);
        String permission = getIntent().getStringExtra(EXTRA_PERMISSION);
        // A missing extra, or a permission already granted, reports granted at once without
        // showing the system dialog.
        if (permission == null || ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED) {
            callback.onGranted();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{permission}, 1);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result, which Android gives when the request is cancelled, counts as denied. So
        // does any result other than granted. The request code is not checked.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            callback.onGranted();
        } else {
            callback.onDenied();
        }
    }
}
