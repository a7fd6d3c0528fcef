/*
 * Tests RootActivity's startup paths with Robolectric: the operator-code prompt, the no-network
 * alert, the reset dialog, the LOGIN action and tab switching. Every test except the prompt test
 * first stores "4711" under "op_code" in the "MobileDialer" preferences. After a dialog button is
 * clicked, the main looper is drained so that posted work runs before the assertions. The static
 * DialerService.proceedAnyway flag is cleared after each test.
 */
package com.elvalio.itelmobiledialer.dialer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.EditText;

import com.elvalio.itelmobiledialer.service.DialerService;
import com.mxtone.m87282.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RootActivityTest {

    @After
    public void tearDown() {
        // proceedAnyway is static and is set by the neutral button in startUpAlertProceedAnyway,
        // so without this reset it would still be true in later tests in the same process.
        DialerService.proceedAnyway = false;
    }

    static void saveOpCode(String code) {
        // commit writes synchronously, so the code is in place before the activity under test is
        // built and reads its preferences; mode 0 is private mode.
        RuntimeEnvironment.getApplication().getSharedPreferences("MobileDialer", 0).edit().putString("op_code", code).commit();
    }

    static void click(android.app.Dialog dialog, int which) {
        ((AlertDialog) dialog).getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The prompt keeps a blank code out, saves a typed one, then the tabs and service start. */
    @Test
    public void operatorCodePromptSavesTheCodeAndOpensTheTabs() {
        RootActivity activity = Robolectric.buildActivity(RootActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // operatorCodeDialog is read from the activity's field, and the appcompat cast gives
        // access to its button and its opcode field.
        androidx.appcompat.app.AlertDialog prompt = (androidx.appcompat.app.AlertDialog) activity.operatorCodeDialog;
        assertTrue(prompt.isShowing());
        EditText code = prompt.findViewById(R.id.opcode);
        // A code of only spaces is rejected: the prompt stays open and a toast asks for a code.
        code.setText("   ");
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(prompt.isShowing());
        assertEquals("Please enter operator code first.", ShadowToast.getTextOfLatestToast());

        code.setText("4711");
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling lets the dismissal, the tab setup and the service start run before they are
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(prompt.isShowing());
        assertEquals("4711", activity.preferences.getString("op_code", null));
        // A spec tagged "more" proves the tabs were built after the code was saved.
        assertNotNull(shadowOf(activity.getTabHost()).getSpecByTag("more"));
        assertEquals(DialerService.class.getName(), shadowOf(activity).getNextStartedService().getComponent().getClassName());
    }

    /** Without a network dialog 12 shows; "proceed anyway" goes on to the tabs. */
    @Test
    public void startUpAlertProceedAnyway() {
        saveOpCode("4711");
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the activity shows the no_network_message alert instead of going
        // on.
        shadowOf(cm).setActiveNetworkInfo(null);
        RootActivity activity = Robolectric.buildActivity(RootActivity.class).setup().get();
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(alert.isShowing());
        assertEquals(activity.getString(R.string.no_network_message), shadowOf(alert).getMessage().toString());
        // While the alert is up, no service has been started yet.
        assertTrue(shadowOf(activity).getNextStartedService() == null);
        // The neutral button is the "proceed anyway" choice; it sets the static flag, builds the
        // tabs and starts the service.
        click(alert, AlertDialog.BUTTON_NEUTRAL);
        assertTrue(DialerService.proceedAnyway);
        assertNotNull(shadowOf(activity.getTabHost()).getSpecByTag("dialer"));
        assertNotNull(shadowOf(activity).getNextStartedService());
    }

    /** Reset finishes the app and schedules its relaunch. */
    @Test
    public void resetRelaunchesTheApp() {
        saveOpCode("4711");
        RootActivity activity = Robolectric.buildActivity(RootActivity.class).setup().get();
        // DIALOG_RESET goes through the legacy showDialog path, so ShadowDialog rather than
        // ShadowAlertDialog fetches it.
        activity.showDialog(RootActivity.DIALOG_RESET);
        click(ShadowDialog.getLatestDialog(), AlertDialog.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
        AlarmManager alarms = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        // The alarm's PendingIntent is unwrapped to the Intent it holds, so the test can check
        // which activity the alarm relaunches.
        Intent relaunch = shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent();
        assertEquals(RootActivity.class.getName(), relaunch.getComponent().getClassName());
    }

    /** The account screen's LOGIN adds the app's account. */
    @Test
    public void loginActionAddsTheAccount() {
        saveOpCode("4711");
        Intent login = new Intent(RuntimeEnvironment.getApplication(), RootActivity.class).setAction("LOGIN");
        RootActivity activity = Robolectric.buildActivity(RootActivity.class, login).setup().get();
        // Exactly one account of the app's account type must exist after the LOGIN intent.
        assertEquals(1, AccountManager.get(activity).getAccountsByType(activity.getString(R.string.account_type)).length);
    }

    /** The dialer tab is brought back by switchToDialer. */
    @Test
    public void switchToDialerSelectsTheFirstTab() {
        saveOpCode("4711");
        RootActivity activity = Robolectric.buildActivity(RootActivity.class).setup().get();
        // Tab 3 is chosen first so that switchToDialer has to move the selection back to the tab
        // tagged "dialer".
        activity.getTabHost().setCurrentTab(3);
        activity.switchToDialer();
        assertEquals("dialer", activity.getTabHost().getCurrentTabTag());
    }
}
