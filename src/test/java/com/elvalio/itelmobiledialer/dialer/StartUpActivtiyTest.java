/*
 * Tests StartUpActivtiy's permission flow with Robolectric. The activity shows two explanation
 * dialogs in turn. After both are accepted, it either starts RootActivity and finishes, when every
 * permission is already granted, or starts Dexter's DexterActivity to ask for them. Robolectric
 * does not launch started activities, so the denial test builds that DexterActivity from the
 * recorded intent and feeds it a denied result to reach the settings dialog.
 */
package com.elvalio.itelmobiledialer.dialer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.TextView;

import com.karumi.dexter.DexterActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class StartUpActivtiyTest {

    /**
     * This array is granted in full in one test and passed to the denial result in the other, so
     * the denied array is sized from it.
     */
    static final String[] PERMISSIONS = {
            Manifest.permission.GET_ACCOUNTS, Manifest.permission.READ_CONTACTS, Manifest.permission.RECEIVE_BOOT_COMPLETED,
            Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.ACCESS_NETWORK_STATE,
            Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE,
            Manifest.permission.PROCESS_OUTGOING_CALLS, Manifest.permission.RECORD_AUDIO};

    /** Goes through the two explanation steps; Dexter then asks for the permissions. */
    static void passExplanationSteps() {
        // Each pass clicks the latest dialog's positive button, then idles so the next explanation
        // dialog is showing before the next getLatestAlertDialog call.
        for (int step = 0; step < 2; step++) {
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    static DexterActivity startDexter(StartUpActivtiy activity) {
        passExplanationSteps();
        // The next started activity must be Dexter's request screen, and the assertion stops the
        // test early if it is not.
        Intent dexter = shadowOf(activity).getNextStartedActivity();
        assertEquals(DexterActivity.class.getName(), dexter.getComponent().getClassName());
        // The same intent is used to build DexterActivity, so it carries whatever request the app
        // put into it.
        DexterActivity dexterActivity = Robolectric.buildActivity(DexterActivity.class, dexter).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return dexterActivity;
    }

    @Test
    public void allPermissionsGrantedLeadsToRootActivity() {
        // The permissions are granted before the activity starts, so after the explanation steps
        // it skips Dexter and goes straight to RootActivity.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        StartUpActivtiy activity = Robolectric.buildActivity(StartUpActivtiy.class).setup().get();
        passExplanationSteps();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(RootActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void permanentDenialShowsTheSettingsDialog() {
        StartUpActivtiy activity = Robolectric.buildActivity(StartUpActivtiy.class).setup().get();
        DexterActivity dexterActivity = startDexter(activity);
        int[] denied = new int[PERMISSIONS.length];
        // Every entry is PERMISSION_DENIED, one for each requested permission, in the same order
        // as PERMISSIONS.
        java.util.Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        // The system answers "denied" and would show no rationale again: a permanent denial.
        dexterActivity.onRequestPermissionsResult(42, PERMISSIONS, denied);
        shadowOf(Looper.getMainLooper()).idle();
        // The settings dialog's message view is read directly and must show the go_to_settings
        // string.
        AlertDialog settings = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(settings.isShowing());
        assertEquals(activity.getString(com.mxtone.m87282.R.string.go_to_settings),
                ((TextView) settings.findViewById(android.R.id.message)).getText().toString());
        settings.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The activity may have started other activities for a result first, so the recorded
        // intents are popped until the application-details settings action appears.
        while (!android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS.equals(intent.getAction())) {
            intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        }
        assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, intent.getAction());
    }
}
