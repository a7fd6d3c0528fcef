/*
 * Runs RechargeByVoucherActivity against a local RechargeServer whose URL and username go into
 * shared preferences before each test. recharge types a voucher, clicks, runs the main looper and
 * returns the message of the newest alert dialog. The main test also starts a SwitchServer and a
 * DialerService, which the recharge server credits, and balance polls the service until the
 * switch's new balance shows.
 */
package com.elvalio.itelmobiledialer.recharge;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.nio.file.Paths;

import com.elvalio.itelmobiledialer.service.DialerService;
import com.mxtone.m87282.R;

import rechargeserver.RechargeServer;
import switchserver.SwitchServer;

@RunWith(RobolectricTestRunner.class)
public class RechargeByVoucherActivityTest {
    /**
     * A new server is created before each test and stopped after it.
     */
    RechargeServer server;

    @Before
    public void startServer() throws Exception {
        // Port 0 picks a free port, which is read back into the recharge URL.
        server = new RechargeServer(0, Paths.get("stubs/rechargeserver/data.txt"));
        // commit writes at once, so the activity sees the URL and username when it is created.
        RuntimeEnvironment.getApplication().getSharedPreferences("MobileDialer", 0).edit()
                .putString("recharge_url", "http://127.0.0.1:" + server.port() + "/recharge")
                .putString("username", "8801000001").commit();
        // Running AsyncTask work inline on the caller means the request ends before idle, so the
        // dialog exists when it is read.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    static String recharge(RechargeByVoucherActivity activity, String voucher) {
        activity.voucherNumber.setText(voucher);
        activity.findViewById(R.id.recharge_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Only the newest dialog counts, so the second recharge reads its own result, not the
        // first.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void validVoucherCreditsAccountAndReRegistrationShowsItThenUsedVoucherIsRefused() throws Exception {
        SwitchServer voipSwitch = new SwitchServer(0, "stubs/switchserver/accounts.txt");
        voipSwitch.start();
        // Recharges are passed on to the switch's accounts, so the balance the switch reports
        // changes too.
        server.switchAccounts = voipSwitch::credit;
        RuntimeEnvironment.getApplication().getSharedPreferences("MobileDialer", 0).edit().putString("password", "1234")
                .putString("switch_ip", "127.0.0.1").putInt("switch_port", voipSwitch.port()).commit();
        // Starting the engine registers with the switch, whose answer carries the first balance.
        ServiceController<DialerService> service = Robolectric.buildService(DialerService.class).create().startCommand(0, 1);
        try {
            // The account starts at 12.50, and the voucher adds 10, so both the recharge server
            // and the next registration show 22.50.
            assertEquals("Balance: 12.50 USD", balance(service.get(), "12.50"));
            RechargeByVoucherActivity activity = Robolectric.buildActivity(RechargeByVoucherActivity.class).setup().get();
            assertEquals("Recharge Successful", recharge(activity, "4711000002"));
            assertEquals(22.5, server.balances.get("8801000001"), 0.001);

            // Ok asks the engine to register again; the switch answers the new balance.
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            assertEquals("Balance: 22.50 USD", balance(service.get(), "22.50"));

            // The same voucher a second time is refused as a duplicate.
            assertEquals("Recharge Failed, Duplicate Request", recharge(activity, "4711000002"));
        } finally {
            service.destroy();
            voipSwitch.close();
        }
    }

    /**
     * Polls up to 100 times at 100 ms, about ten seconds, idling the main looper each time. It
     * returns the text even on timeout so the assertion shows the actual value.
     */
    static String balance(DialerService service, String amount) throws InterruptedException {
        for (int i = 0; i < 100 && !service.balanceText.contains(amount); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        return service.balanceText;
    }

    @Test
    public void unreachableServerShowsRechargeFailed() {
        // The server is stopped before the request, so the connection fails and the generic
        // failure text is expected.
        server.stop();
        RechargeByVoucherActivity activity = Robolectric.buildActivity(RechargeByVoucherActivity.class).setup().get();
        assertEquals("Recharge Failed", recharge(activity, "4711000001"));
    }
}
