/*
 * Confirms a top-up quote that is already held in the shared TopUpClient's topUpAmount and
 * receives the amount and operatorIndex extras from MobileTopUpActivity. The confirm and back
 * buttons are handled by listener classes. The answer arrives as the PREFIX + "TOP_UP" broadcast,
 * whose receiver calls onResult to read topUpResult from the same client. The receiver registered
 * in onCreate is released in onDestroy.
 */
package com.elvalio.itelmobiledialer.topup;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.widget.TextView;

import app.db.DialerStore;
import app.topup.ConfirmTopUpBackListener;
import app.topup.ConfirmTopUpRetryListener;
import app.topup.TopUpClient;
import app.topup.TopUpStatusInfo;

import com.elvalio.itelmobiledialer.util.AppUtil;
import com.elvalio.itelmobiledialer.util.BaseActivity;
import com.mxtone.m87282.R;

import payment.TopUpAmountData;

/** Shows the quote; confirm performs the top-up and logs its result. */
public class ConfirmTopUpActivity extends BaseActivity {
    public TopUpClient topUpClient;
    public int operatorIndex;
    public String amount;
    public Handler handler;
    public TextView resultView;
    public BroadcastReceiver resultReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.confirm_topup_layout);
        this.handler = new Handler();
        this.topUpClient = TopUpClient.getInstance(this);
        this.operatorIndex = getIntent().getIntExtra("operatorIndex", 0);
        this.amount = getIntent().getStringExtra("amount");
        // This is whatever quote the client currently holds, so the screen shows the last
        // TOP_UP_AMOUNT answer, not one tied to the extras.
        TopUpAmountData quote = this.topUpClient.topUpAmount;
        ((TextView) findViewById(R.id.mobile_number)).setText(quote.number);
        ((TextView) findViewById(R.id.amount)).setText(this.amount);
        ((TextView) findViewById(R.id.quote)).setText(quote.amount + " " + quote.currency);
        ((TextView) findViewById(R.id.description)).setText(quote.description);
        this.resultView = findViewById(R.id.result_message);
        findViewById(R.id.confirm_button).setOnClickListener(new ConfirmTopUpRetryListener(this));
        findViewById(R.id.back_button).setOnClickListener(new ConfirmTopUpBackListener(this));
        this.resultReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                onResult();
            }
        };
        // The action uses the same prefix that MobileTopUpActivity strips from its own answers.
        AppUtil.registerReceiver(this, this.resultReceiver, new IntentFilter(MobileTopUpActivity.PREFIX + "TOP_UP"));
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(this.resultReceiver);
        super.onDestroy();
    }

    /** The top-up answer: shown, and logged when the server gave it a reference. */
    void onResult() {
        // The progress dialog is a shared static on TopUpClient, so it is dismissed here no matter
        // which screen showed it.
        TopUpClient.progressDialog.dismiss();
        TopUpStatusInfo result = this.topUpClient.topUpResult;
        this.resultView.setText(result.message);
        // Both the reference and the status have to parse as integers; if either does not, for
        // example an empty reference, no log row is written and only the message is shown.
        try {
            DialerStore.getInstance(this).insertTopupLog(Integer.parseInt(result.reference), this.topUpClient.topUpAmount.number, this.amount, Integer.parseInt(result.status));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }
}
