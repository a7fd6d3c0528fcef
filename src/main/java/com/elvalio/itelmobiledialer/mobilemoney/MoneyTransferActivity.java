/*
 * Hosts the money-transfer pages in one container and keeps a single MoneyTransferConnection for
 * them. onCreate loads the connection's username, password, host and port from the "MobileDialer"
 * preferences, keeping the static values when a key is absent, resets the static transfer state,
 * creates the three page fragments and registers three receivers. Pages change only through
 * showPage, which records the current and previous tags; back goes from confirmation to the form,
 * from the form to the history, and from the history out. onDestroy unregisters all three
 * receivers and disconnects an open connection.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.widget.TransferDetails;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.AmountInfo;
import androidx.profileinstaller.MoneyTransferConnection;

import app.db.DialerStore;
import app.moneytransfer.MoneyTransferReportFragment;
import app.moneytransfer.ConfirmClickListener;
import app.moneytransfer.MoneyTransferInputFragment;
import app.moneytransfer.StatusRequestTask;
import app.moneytransfer.SocketTask;
import app.moneytransfer.TransferConfirmFragment;
import app.moneytransfer.TransferResult;
import app.moneytransfer.TransferResultReceiver;

import com.elvalio.itelmobiledialer.util.AppUtil;
import com.elvalio.itelmobiledialer.util.BaseActivity;
import com.mxtone.m87282.R;

import java.util.ArrayList;

/**
 * Money transfer: the history page, the form and the confirmation page in one container, over
 * one connection to the money-transfer server.
 */
public class MoneyTransferActivity extends BaseActivity {
    public static final String REPORT = "MoneyTransferReportFragment";
    public static final String INPUT = "MoneyTransferInputFragment";
    public static final String CONFIRM = "MoneyTransferConfirmFragment";

    /**
     * These statics outlive the activity and are shared with the pages and tasks; onCreate
     * replaces transferInfo and amountInfo with new objects for each new screen.
     */
    public static MoneyTransferConnection connection;
    public static TransferDetails transferInfo;
    public static AmountInfo amountInfo;
    public static boolean isRequestRunning;
    public static boolean transactionInProgress;

    /**
     * Created in onCreate on the main thread, so posted work runs on the main thread.
     */
    public Handler handler;
    public ArrayList countryList = new ArrayList();
    /**
     * Starts as REPORT because the history is the first page shown; after onCreate both tags are
     * REPORT, and after showCountryList previous is REPORT and current is INPUT.
     */
    public String currentFragmentTag = REPORT;
    public String previousFragmentTag = "";
    public int selectedCountryIndex;
    public int selectedTransactionTypeIndex;
    public int selectedAccountTypeIndex;
    public TransferConfirmFragment confirmFragment;
    public MoneyTransferInputFragment inputFragment;
    public MoneyTransferReportFragment reportFragment;
    public TransferResultReceiver resultReceiver;
    public TransferResultReceiver exitReceiver;
    public BroadcastReceiver statusReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.money_transfer_layout);
        this.handler = new Handler();
        // Mode 0 is MODE_PRIVATE, the same store the other screens use.
        SharedPreferences preferences = getSharedPreferences("MobileDialer", 0);
        // Each default is the current static value, so a missing key leaves that setting as it
        // was.
        MoneyTransferConnection.userName = preferences.getString("username", MoneyTransferConnection.userName);
        MoneyTransferConnection.password = preferences.getString("password", MoneyTransferConnection.password);
        MoneyTransferConnection.host = preferences.getString("money_transfer_host", MoneyTransferConnection.host);
        MoneyTransferConnection.port = preferences.getInt("money_transfer_port", MoneyTransferConnection.port);
        // Fetched after the static credentials and address are set, so a connection created here
        // is built from them.
        connection = MoneyTransferConnection.getInstance(this);
        transferInfo = new TransferDetails();
        amountInfo = new AmountInfo(6);
        this.confirmFragment = new TransferConfirmFragment();
        this.inputFragment = new MoneyTransferInputFragment();
        this.reportFragment = new MoneyTransferReportFragment();

        // Handles login success, country list, amount and transfer answers.
        this.resultReceiver = new TransferResultReceiver(this, 0);
        IntentFilter filter = new IntentFilter();
        filter.addAction("login_success_action");
        filter.addAction("counrty_list_action");
        filter.addAction("amount_action");
        filter.addAction("money_transfer_action");
        AppUtil.registerReceiver(this, this.resultReceiver, filter);
        // A second receiver of the same class, with mode 1, listens only for the dialer GUI action
        // string.
        this.exitReceiver = new TransferResultReceiver(this, 1);
        AppUtil.registerReceiver(this, this.exitReceiver, new IntentFilter("com.elvalio.itelmobiledialer.dialerguiintent"));
        this.statusReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Receivers are called on the main thread, so onStatusAnswer may touch dialogs and
                // the store directly.
                onStatusAnswer(intent.getAction());
            }
        };
        IntentFilter statusFilter = new IntentFilter("check_status_action");
        statusFilter.addAction("login_failed_action");
        AppUtil.registerReceiver(this, this.statusReceiver, statusFilter);
        showPage(this.reportFragment, REPORT);
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(this.resultReceiver);
        unregisterReceiver(this.exitReceiver);
        unregisterReceiver(this.statusReceiver);
        if (connection.isConnected()) {
            connection.disconnect();
        }
        super.onDestroy();
    }

    /** Status answers update the history; a refused login ends the request. */
    void onStatusAnswer(String action) {
        // The progress dialog is dismissed and awaitingLogin cleared for both answers, before the
        // refused-login branch returns.
        MoneyTransferConnection.progressDialog.dismiss();
        MoneyTransferReportFragment.awaitingLogin = false;
        if ("login_failed_action".equals(action)) {
            showMessageDialog(this, getString(R.string.login_failed), false);
            return;
        }
        DialerStore store = DialerStore.getInstance(this);
        // Each entry's transactionId and status are parsed as ints, so "42" and "1" give
        // updateMobileMoneyStatus(42, 1); a non-numeric pair is logged and skipped while the rest
        // are still written.
        for (Object entry : (ArrayList) connection.statusList) {
            TransferResult result = (TransferResult) entry;
            try {
                store.updateMobileMoneyStatus(Integer.parseInt(result.transactionId), Integer.parseInt(result.status));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
    }

    private void showPage(Fragment page, String tag) {
        // commitNow attaches the new page before the tags change, so while it is being created
        // currentFragmentTag still names the page it comes from.
        getSupportFragmentManager().beginTransaction().replace(R.id.mobile_money_page_container, page, tag).commitNow();
        this.previousFragmentTag = this.currentFragmentTag;
        this.currentFragmentTag = tag;
    }

    /** Shows the form; it reads currentFragmentTag (the page it comes from) as it is created. */
    public void showCountryList() {
        showPage(this.inputFragment, INPUT);
    }

    /** Back to the history, the transfer state cleared. */
    public void restartTransfer() {
        // The form's loading flag is cleared before the history page is shown.
        MoneyTransferInputFragment.sLoading = false;
        showPage(this.reportFragment, REPORT);
    }

    public void checkPendingTransactions(String[] ids) {
        new SocketTask(this, 0).execute(new Void[0]);
    }

    public void requestTransactionStatus(String[] ids) {
        // The ids go to the task's constructor; execute gets no parameters.
        new StatusRequestTask(this, ids).execute(new String[0]);
    }

    /**
     * Static so it can be called with any activity instance; not cancelable, so only the button
     * closes it and passes restart on to ConfirmClickListener.
     */
    public static void showMessageDialog(MoneyTransferActivity activity, String message, boolean restart) {
        new AlertDialog.Builder(activity).setMessage(message).setCancelable(false)
                .setPositiveButton(android.R.string.yes, new ConfirmClickListener(activity, restart, 0)).show();
    }

    @Override
    public void onBackPressed() {
        // The confirmation page goes back to the form, the form back to the history with the
        // transfer state cleared, and any other page closes the activity.
        if (CONFIRM.equals(this.currentFragmentTag)) {
            showCountryList();
        } else if (INPUT.equals(this.currentFragmentTag)) {
            restartTransfer();
        } else {
            finish();
        }
    }
}
