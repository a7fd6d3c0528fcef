/*
 * Runs a two-step explanation before the permission requests. onCreate creates the
 * permissionsListener and shows the first step; each step's dialog passes OK or Not now to a
 * StartUpPermissionCallback built with a step index, 0 and then 1, and afterFirstPermissionStep
 * and afterSecondPermissionStep move the chain on, the last one accepting step 2 directly. A
 * result for request 1037 also runs that last step, and onPermissionsDenied shows a toast and
 * closes the screen.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.mxtone.m87282.R;

import app.dialer.ui.StartUpPermissionCallback;
import app.dialer.ui.StartUpPermissionListener;
import permission.PermissionStepCallback;

/**
 * The launcher: explains in two steps why the app needs its permissions, then asks for them
 * through Dexter. All granted leads on to RootActivity.
 */
public class StartUpActivtiy extends Activity {

    /**
     * Created in onCreate before the first step is shown, so it already exists whenever a step
     * callback runs.
     */
    public MultiplePermissionsListener permissionsListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.startup_layout);
        this.permissionsListener = new StartUpPermissionListener(this);
        showStep(R.string.permission_step_calls, new StartUpPermissionCallback(this, 0));
    }

    private void showStep(int message, final PermissionStepCallback callback) {
        // Not cancelable, so back cannot skip a step; only the two buttons move the chain on.
        new AlertDialog.Builder(this)
                .setTitle(R.string.need_permission)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(R.string.ok, (dialog, which) -> callback.accept())
                .setNegativeButton(R.string.not_now, (dialog, which) -> callback.decline())
                .show();
    }

    public void afterFirstPermissionStep() {
        showStep(R.string.permission_step_account, new StartUpPermissionCallback(this, 1));
    }

    public void afterSecondPermissionStep() {
        new StartUpPermissionCallback(this, 2).accept();
    }

    public void onPermissionsDenied() {
        Toast.makeText(this, R.string.app_permission_message_denied, Toast.LENGTH_LONG).show();
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 1037 runs the final step whatever the result code was.
        if (requestCode == 1037) {
            afterSecondPermissionStep();
        }
    }
}
