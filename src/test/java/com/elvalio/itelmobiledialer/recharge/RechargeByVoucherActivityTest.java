package com.elvalio.itelmobiledialer.recharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.nio.file.Paths;

import com.mxtone.m87282.R;

import rechargeserver.RechargeServer;

@RunWith(RobolectricTestRunner.class)
public class RechargeByVoucherActivityTest {
    RechargeServer server;

    @Before
    public void startServer() throws Exception {
        server = new RechargeServer(0, Paths.get("stubs/rechargeserver/data.txt"));
        RuntimeEnvironment.getApplication().getSharedPreferences("MobileDialer", 0).edit()
                .putString("recharge_url", "http://127.0.0.1:" + server.port() + "/recharge")
                .putString("username", "1001").commit();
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
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void validVoucherCreditsAccountThenUsedVoucherIsRefused() {
        RechargeByVoucherActivity activity = Robolectric.buildActivity(RechargeByVoucherActivity.class).setup().get();
        assertEquals("Recharge Successful", recharge(activity, "4711000002"));
        assertEquals(10.0, server.balances.get("1001"), 0.001);

        Intent[] received = new Intent[1];
        LocalBroadcastManager.getInstance(activity).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received[0] = intent;
            }
        }, new IntentFilter("com.elvalio.itelmobiledialer.dialerguiintent"));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(received[0].hasExtra("start_registration"));

        assertEquals("Recharge Failed, Duplicate Request", recharge(activity, "4711000002"));
    }

    @Test
    public void unreachableServerShowsRechargeFailed() {
        server.stop();
        RechargeByVoucherActivity activity = Robolectric.buildActivity(RechargeByVoucherActivity.class).setup().get();
        assertEquals("Recharge Failed", recharge(activity, "4711000001"));
    }
}
