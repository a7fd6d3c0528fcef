/*
 * Loads RechargeReportActivity from a local RechargeServer and checks that its three entries come
 * newest first and that the options button opens RechargeOptionsActivity. A second test checks
 * that the options screen opens recharge by voucher.
 */
package com.elvalio.itelmobiledialer.recharge;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Paths;

import com.mxtone.m87282.R;

import rechargeserver.RechargeServer;

@RunWith(RobolectricTestRunner.class)
public class RechargeReportActivityTest {

    @Test
    public void listsServerRechargesNewestFirstAndOpensOptions() throws Exception {
        RechargeServer server = new RechargeServer(0, Paths.get("stubs/rechargeserver/data.txt"));
        try {
            // The user 1001 is the account whose recharges the server's data file lists.
            RuntimeEnvironment.getApplication().getSharedPreferences("MobileDialer", 0).edit()
                    .putString("recharge_url", "http://127.0.0.1:" + server.port() + "/recharge")
                    .putString("username", "1001").commit();
            RechargeReportActivity activity = Robolectric.buildActivity(RechargeReportActivity.class).setup().get();
            // The list is loaded on its own thread, so the test joins it for up to ten seconds and
            // then idles the main looper to apply the result.
            activity.loaderThread.join(10000);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(3, activity.adapter.getCount());
            // Three entries are expected in newest-first order, going by their timestamps.
            assertEquals("24-12-2025 18:40:12", activity.adapter.getItem(0)[0]);
            assertEquals("17-06-2025 12:00:00", activity.adapter.getItem(1)[0]);
            assertEquals("03-01-2025 09:15:00", activity.adapter.getItem(2)[0]);

            activity.findViewById(R.id.report_options).performClick();
            Intent next = shadowOf(activity).getNextStartedActivity();
            assertEquals(RechargeOptionsActivity.class.getName(), next.getComponent().getClassName());
        } finally {
            // Stopping in finally frees the server even when an assertion fails.
            server.stop();
        }
    }

    @Test
    public void optionsOpenRechargeByVoucher() {
        RechargeOptionsActivity activity = Robolectric.buildActivity(RechargeOptionsActivity.class).setup().get();
        activity.findViewById(R.id.recharge_by_voucher).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(RechargeByVoucherActivity.class.getName(), next.getComponent().getClassName());
    }
}
