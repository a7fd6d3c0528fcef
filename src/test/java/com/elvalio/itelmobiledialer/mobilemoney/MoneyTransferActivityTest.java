/*
 * Tests the money transfer screens with Robolectric against a StandIn server started from
 * money_transfer_server.py with one account. Each test points the app at it with configure, opens
 * MoneyTransferActivity and drives its report, input and confirmation fragments. Results that
 * depend on server replies are checked through await on a condition, not right after a click.
 * Static state is cleared before each test, and any open connection and the server are closed
 * after it.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import static com.elvalio.itelmobiledialer.topup.StandIn.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.profileinstaller.MoneyTransferConnection;

import app.db.DialerStore;
import app.jobservice.JobTaskRunner;
import app.moneytransfer.MoneyTransferReportFragment;
import app.moneytransfer.MoneyTransferInputFragment;
import app.moneytransfer.SocketTask;
import app.moneytransfer.TransferConfirmFragment;

import com.elvalio.itelmobiledialer.topup.StandIn;
import com.elvalio.itelmobiledialer.util.BankListInfo;
import com.mxtone.m87282.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MoneyTransferActivityTest {
    StandIn server;
    Context context = RuntimeEnvironment.getApplication();

    @Before
    public void startServer() throws Exception {
        // These statics would otherwise carry the store, the connection and the login or loading
        // flags from one test into the next.
        DialerStore.instance = null;
        MoneyTransferConnection.instance = null;
        MoneyTransferReportFragment.awaitingLogin = false;
        MoneyTransferInputFragment.sLoading = false;
        server = new StandIn("money_transfer_server.py", "--account", "ana:s3cret");
    }

    @After
    public void stopServer() {
        // The connection is closed only when one exists and is still connected.
        if (MoneyTransferConnection.instance != null && MoneyTransferConnection.instance.isConnected()) {
            MoneyTransferConnection.instance.disconnect();
        }
        // server is null when its constructor failed, so close is skipped.
        if (server != null) {
            server.close();
        }
    }

    static String latestMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // An empty string stands for "no dialog or dismissed", so conditions such as startsWith
        // never see null.
        return dialog == null || !dialog.isShowing() ? "" : shadowOf(dialog).getMessage().toString();
    }

    /** The text of the label shown just above a field. */
    static String labelBefore(View field) {
        android.view.ViewGroup parent = (android.view.ViewGroup) field.getParent();
        // The label is the sibling just before the field in the same parent, at index one less.
        return ((android.widget.TextView) parent.getChildAt(parent.indexOfChild(field) - 1)).getText().toString();
    }

    static void click(View root, int id) {
        root.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void historyNewTransferQuoteConfirmWithPasswordAndPendingRefresh() throws Exception {
        server.configure(context, "money_transfer", "ana", "s3cret");
        MoneyTransferActivity activity = Robolectric.buildActivity(MoneyTransferActivity.class).setup().get();
        click(activity.reportFragment.getView(), R.id.new_transfer_button);
        MoneyTransferInputFragment form = activity.inputFragment;
        // The form is ready once it is resumed and the server has sent account types.
        await(() -> form.isResumed() && form.accountTypes.size() > 0);
        assertEquals("Bangladesh", form.countrySpinner.getSelectedItem());
        assertEquals("Bank deposit", form.transactionTypeSpinner.getSelectedItem());
        assertEquals("Savings", form.accountTypeSpinner.getSelectedItem());
        // Savings is the default account type, and its label reads "Account type".
        assertEquals("Account type", labelBefore(form.accountTypeSpinner));
        form.transactionNumberInput.setText("01711000000");
        form.amountInput.setText("100");
        click(form.getView(), R.id.submit_button);

        TransferConfirmFragment confirm = activity.confirmFragment;
        await(confirm::isResumed);
        // The quote for 100 gives a total of 102.00, so the server's cost adds 2.00 to the amount.
        assertEquals("102.00", confirm.totalCost.getText().toString());
        assertEquals("Amount (BDT)", confirm.amountLabel.getText().toString());
        // The message joins the amount with two decimals, the currency, the transaction type and
        // the account type.
        assertEquals("100.00 BDT by Bank deposit (Savings)", confirm.confirmationMessageHolder.getText().toString());
        assertEquals("Bangladesh", confirm.countryName.getText().toString());
        assertEquals("Account type", labelBefore(confirm.getView().findViewById(R.id.account_type)));
        // Confirming opens passwordDialog, whose ok_button checks the typed password.
        click(confirm.getView(), R.id.confirm_button);
        confirm.confirmationPassword.setText("wrong");
        confirm.passwordDialog.findViewById(R.id.ok_button).performClick();
        // The wrong password is rejected at once: the error is asserted right after the click,
        // with no wait.
        assertEquals(context.getString(R.string.password_is_not_correct), confirm.errorMessageHolder.getText().toString());
        confirm.confirmationPassword.setText("s3cret");
        confirm.passwordDialog.findViewById(R.id.ok_button).performClick();
        // With the right password, the transfer is sent and the server's reply starts with
        // "Transfer 1001 queued".
        await(() -> latestMessage().startsWith("Transfer 1001 queued"));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Accepting that alert returns to the REPORT fragment.
        assertEquals(MoneyTransferActivity.REPORT, activity.currentFragmentTag);
        DialerStore store = DialerStore.getInstance(context);
        // The queued transfer is kept as one pending id until it is refreshed.
        assertEquals(1, store.getPendingTransactionIds().length);
        // The report list shows two rows once the history has loaded.
        await(() -> activity.reportFragment.adapter.getCount() == 2);
        click(activity.reportFragment.getView(), R.id.refresh_button);
        // Refreshing resolves the pending id, so the pending list becomes empty.
        await(() -> store.getPendingTransactionIds().length == 0);
        try (Cursor row = store.getMobileMoneyLogs()) {
            assertTrue(row.moveToFirst());
            assertEquals(1001, row.getInt(row.getColumnIndex("transactionid")));
            // The stored amount is "100 BDT", without the two decimals used on the confirmation
            // screen.
            assertEquals("100 BDT", row.getString(row.getColumnIndex("amount")));
            assertEquals(1, row.getInt(row.getColumnIndex("status")));
        }
    }

    @Test
    public void connectTaskRunsItsLoginAndOpensTheForm() throws Exception {
        server.configure(context, "money_transfer", "ana", "s3cret");
        MoneyTransferActivity activity = Robolectric.buildActivity(MoneyTransferActivity.class).setup().get();
        // SocketTask is run directly here, and the input form opening with its default country
        // shows that its login went through.
        new SocketTask(activity, 2).execute(new Void[0]);
        await(() -> activity.inputFragment.isResumed());
        assertEquals("Bangladesh", activity.inputFragment.countrySpinner.getSelectedItem());
    }

    @Test
    public void loginRefusedByTheServerEndsWithAMessageNotEndlessRetries() throws Exception {
        // The password given to configure differs from the server's account, so the server refuses
        // the login.
        server.configure(context, "money_transfer", "ana", "not-the-password");
        MoneyTransferActivity activity = Robolectric.buildActivity(MoneyTransferActivity.class).setup().get();
        click(activity.reportFragment.getView(), R.id.new_transfer_button);
        await(() -> latestMessage().equals(context.getString(R.string.login_failed)));
        // After the login_failed message the activity stays on REPORT.
        assertEquals(MoneyTransferActivity.REPORT, activity.currentFragmentTag);
    }

    @Test
    public void lostConnectionWhileSendingClosesTheConfirmationProgress() throws Exception {
        server.configure(context, "money_transfer", "ana", "s3cret");
        MoneyTransferActivity activity = Robolectric.buildActivity(MoneyTransferActivity.class).setup().get();
        BankListInfo bankList = new BankListInfo();
        bankList.currency = "BDT";
        // A bank list with currency BDT is put on the static connection, so the confirm fragment
        // can be shown without going through the form.
        MoneyTransferActivity.connection.bankList = bankList;
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.mobile_money_page_container, activity.confirmFragment).commitNow();
        // The static progressDialog is set here so the test can see the runner clear it.
        TransferConfirmFragment.progressDialog = ProgressDialog.show(activity, "", "");
        new JobTaskRunner(1, activity.confirmFragment).execute(new Void[0]);
        // The runner clears progressDialog to null and shows not_connected_to_server as the latest
        // alert.
        await(() -> TransferConfirmFragment.progressDialog == null);
        assertEquals(context.getString(R.string.not_connected_to_server), latestMessage());
    }
}
