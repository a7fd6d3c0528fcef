/*
 * Lists the top-up log from DialerStore through TransactionLogAdapter and keeps it current by
 * re-querying whenever topupLogUri changes. The new and refresh buttons run TopUpLogTask in modes
 * 0 and 1, and refresh first stores the pending ids in selectedItems for the task. Two
 * TopUpReceiver instances handle status answers and contact-load broadcasts. The observer and both
 * receivers are registered in onCreate and released in onDestroy.
 */
package com.elvalio.itelmobiledialer.topup;

import android.content.IntentFilter;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.widget.BaseAdapter;
import android.widget.ListView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.db.DialerStore;
import app.moneytransfer.TransactionLogAdapter;
import app.topup.TopUpClient;
import app.topup.TopUpLogTask;
import app.topup.TopUpReceiver;

import com.elvalio.itelmobiledialer.util.AppUtil;
import com.elvalio.itelmobiledialer.util.BaseActivity;
import com.mxtone.m87282.R;

/** The top-up log: new top-up, and a status refresh of the pending ones. */
public class TopUpLogReportActivity extends BaseActivity {
    public TopUpClient client;
    public DialerStore topUpLogStore;
    public BaseAdapter listAdapter;
    /**
     * Stays empty until the first refresh, so anything that reads it earlier sees no ids.
     */
    public String[] selectedItems = new String[0];
    public Handler handler;
    public TopUpReceiver statusReceiver;
    public TopUpReceiver contactsReceiver;
    public ContentObserver logObserver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.topup_log_layout);
        this.handler = new Handler();
        // The same settings load as the top-up form, so the tasks use the stored host and
        // credentials.
        MobileTopUpActivity.loadSettings(this);
        this.client = TopUpClient.getInstance(this);
        this.topUpLogStore = DialerStore.getInstance(this);
        final TransactionLogAdapter adapter = new TransactionLogAdapter(this);
        // The first query runs on the main thread before the list is shown.
        adapter.swapCursor(this.topUpLogStore.getTopupLogs());
        this.listAdapter = adapter;
        ((ListView) findViewById(R.id.topup_log_list)).setAdapter(adapter);
        findViewById(R.id.new_topup_button).setOnClickListener(v -> new TopUpLogTask(this, 0).execute(new String[]{""}));
        findViewById(R.id.refresh_button).setOnClickListener(v -> {
            this.selectedItems = this.topUpLogStore.getPendingTopupIds();
            new TopUpLogTask(this, 1).execute(new String[]{""});
        });
        this.logObserver = new ContentObserver(this.handler) {
            @Override
            public void onChange(boolean selfChange) {
                // The Handler was created on the main thread, so onChange runs there and swaps in
                // a fresh full query on each change.
                adapter.swapCursor(topUpLogStore.getTopupLogs());
            }
        };
        // With false, only changes to this exact URI are reported, not changes to URIs beneath it.
        getContentResolver().registerContentObserver(DialerStore.topupLogUri, false, this.logObserver);
        this.statusReceiver = new TopUpReceiver(this, 0);
        // The status answer is a broadcast registered through AppUtil, so onDestroy removes it
        // with unregisterReceiver.
        AppUtil.registerReceiver(this, this.statusReceiver, new IntentFilter(MobileTopUpActivity.PREFIX + "TOP_UP_CHECK_STATUS"));
        this.contactsReceiver = new TopUpReceiver(this, 1);
        // Contact-load notices come through LocalBroadcastManager and have to be unregistered
        // through that manager, as onDestroy does.
        LocalBroadcastManager.getInstance(this).registerReceiver(this.contactsReceiver, new IntentFilter("CONTACT_LOADED_INTENT_FILTER"));
    }

    @Override
    protected void onDestroy() {
        getContentResolver().unregisterContentObserver(this.logObserver);
        unregisterReceiver(this.statusReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(this.contactsReceiver);
        super.onDestroy();
    }
}
