package com.elvalio.itelmobiledialer.topup;

import static com.elvalio.itelmobiledialer.topup.StandIn.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.widget.ListView;

import app.db.DialerStore;
import app.topup.TopUpClient;
import app.topup.TopUpOption;
import app.topup.TopUpStatusInfo;


import com.mxtone.m87282.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import androidx.appcompat.widget.TopUpPacket;

@RunWith(RobolectricTestRunner.class)
public class MobileTopUpActivityTest {
    StandIn server;
    Context context = RuntimeEnvironment.getApplication();

    @Before
    public void startServer() throws Exception {
        // With the singletons cleared, getInstance builds a client and store bound to this test's
        // application and preferences rather than an earlier test's.
        TopUpClient.instance = null;
        TopUpClient.userName = "";
        DialerStore.instance = null;
        server = new StandIn("topup_server.py", "--account", "ana:k3y");
        server.configure(context, "topup", "ana", "k3y");
    }

    @After
    public void stopServer() {
        // A client exists only if the test created one; tests that fail before opening the form
        // leave it null.
        if (TopUpClient.instance != null) {
            TopUpClient.instance.disconnect();
        }
        if (server != null) {
            server.close();
        }
    }

    /**
     * Returns only once the product spinner has at least one entry, so callers can assert the
     * default country, operator and product right away.
     */
    MobileTopUpActivity openWithProducts() throws Exception {
        MobileTopUpActivity activity = Robolectric.buildActivity(MobileTopUpActivity.class).setup().get();
        await(() -> activity.productSpinner.getAdapter() != null && activity.productSpinner.getAdapter().getCount() > 0);
        return activity;
    }

    @Test
    public void countryOperatorProductQuoteTopUpAndStatusRefresh() throws Exception {
        MobileTopUpActivity activity = openWithProducts();
        assertEquals("Bangladesh", activity.countrySpinner.getSelectedItem());
        assertEquals("GrameenLink", activity.operatorSpinner.getSelectedItem());
        assertEquals("5 USD", activity.productSpinner.getSelectedItem());
        activity.mobileNumberField.setText("01711223344");
        activity.amountField.setText("577.50");
        activity.submitButton.performClick();
        // Stage 1 means a quote is on screen; the quote text has the amount with currency on one
        // line and the operator, product and fee on the next.
        await(() -> activity.stage == 1);
        assertEquals("577.50 BDT\nGrameenLink 5 USD top-up, fee 5%", activity.quoteView.getText().toString());
        // Submitting also started the confirm screen; Robolectric only records that intent, so it
        // is replayed into a real ConfirmTopUpActivity here.
        Intent confirm = shadowOf(activity).getNextStartedActivity();

        ConfirmTopUpActivity confirmActivity = Robolectric.buildActivity(ConfirmTopUpActivity.class, confirm).setup().get();
        confirmActivity.findViewById(R.id.confirm_button).performClick();
        await(() -> confirmActivity.resultView.length() > 0);
        assertEquals("Top-up accepted, processing", confirmActivity.resultView.getText().toString());

        // After the top-up the client logged out; a second quote from the same form logs in again.
        activity.findViewById(R.id.back_button).performClick();
        activity.mobileNumberField.setText("01799887766");
        // Position 1 is the 10 USD product, whose quote of 1155.00 BDT is exactly twice the 577.50
        // BDT quoted for 5 USD.
        activity.productSpinner.setSelection(1);
        activity.submitButton.performClick();
        await(() -> activity.stage == 1 && activity.quoteView.getText().toString().contains("10 USD"));
        assertEquals("1155.00 BDT\nGrameenLink 10 USD top-up, fee 5%", activity.quoteView.getText().toString());
        // The client keeps the last quoted request, so its number is the new form input, not the
        // first top-up's.
        assertEquals("01799887766", activity.topUpClient.topUpAmount.number);

        TopUpLogReportActivity log = Robolectric.buildActivity(TopUpLogReportActivity.class).setup().get();
        // The log lists two entries while only one awaits a status; the refresh asks the server
        // and the pending set must empty.
        assertEquals(2, ((ListView) log.findViewById(R.id.topup_log_list)).getAdapter().getCount());
        assertEquals(1, log.topUpLogStore.getPendingTopupIds().length);
        log.findViewById(R.id.refresh_button).performClick();
        await(() -> log.topUpLogStore.getPendingTopupIds().length == 0);
        // The first row is the confirmed top-up to 01711223344, whose status is 1 after the
        // refresh.
        try (Cursor row = log.topUpLogStore.getTopupLogs()) {
            row.moveToFirst();
            assertEquals("01711223344", row.getString(row.getColumnIndex("number")));
            assertEquals(1, row.getInt(row.getColumnIndex("status")));
        }
    }

    @Test
    public void emptyNumberIsAskedForAndNothingIsSent() throws Exception {
        MobileTopUpActivity activity = openWithProducts();
        activity.amountField.setText("5");
        activity.submitButton.performClick();
        // The empty-number check fires before any request, so no await is needed and the stage
        // stays 0.
        assertEquals(context.getString(R.string.please_entery_mobile_number), ShadowToast.getTextOfLatestToast());
        assertEquals(0, activity.stage);
    }

    @Test
    public void numberOfAnotherOperatorIsLoggedAsFailed() throws Exception {
        MobileTopUpActivity activity = openWithProducts();
        // This number still gets a quote; the server rejects it only on confirm, and the log row
        // keeps status 0.
        activity.mobileNumberField.setText("08011223344");
        activity.amountField.setText("5");
        activity.submitButton.performClick();
        await(() -> activity.stage == 1);
        ConfirmTopUpActivity confirm = Robolectric.buildActivity(ConfirmTopUpActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        confirm.findViewById(R.id.confirm_button).performClick();
        await(() -> confirm.resultView.length() > 0);
        assertEquals("Invalid mobile number", confirm.resultView.getText().toString());
        try (Cursor row = DialerStore.getInstance(context).getTopupLogs()) {
            assertTrue(row.moveToFirst());
            assertEquals(0, row.getInt(row.getColumnIndex("status")));
        }
    }

    @Test
    public void quoteWithNoMatchingOperatorSendsNothing() throws Exception {
        MobileTopUpActivity activity = openWithProducts();
        // Renaming the first loaded operator leaves the spinner's selected name with no match in
        // the list; the test waits for the progress dialog to close, then checks that no quote was
        // shown and no amount stored.
        ArrayList operators = (ArrayList) activity.topUpClient.operatorList.operators;
        operators.set(0, new TopUpOption(1, "Renamed"));
        activity.mobileNumberField.setText("01711223344");
        activity.amountField.setText("5");
        activity.submitButton.performClick();
        await(() -> !TopUpClient.progressDialog.isShowing());
        assertEquals(0, activity.stage);
        assertNull(activity.topUpClient.topUpAmount);
    }

    @Test
    public void statusEntryEndsAtItsLastFieldEvenWhenEmpty() {
        // Builds a status packet by hand and passes it straight to the client's packet handler,
        // with no server round trip.
        TopUpClient client = TopUpClient.getInstance(Robolectric.buildActivity(TopUpLogReportActivity.class).setup().get());
        TopUpPacket packet = new TopUpPacket(526);
        packet.start();
        packet.putString(784, "7");
        packet.putString(791, "1");
        // The last field is empty; the entry must still end there and be added with status 1.
        packet.putString(795, "");
        client.handlePacket(TopUpPacket.withLength(packet.bytes));
        assertEquals(1, client.statusList.size());
        assertEquals("1", ((TopUpStatusInfo) client.statusList.get(0)).status);
    }
}
