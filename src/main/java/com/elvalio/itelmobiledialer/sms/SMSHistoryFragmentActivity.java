package com.elvalio.itelmobiledialer.sms;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.mxtone.m87282.R;

import java.util.HashSet;
import java.util.Set;

import app.db.DialerStore;
import app.support.CursorLoaderBase;
import listadapters.MultiCursorAdapter;

/**
 * SMS history: one row per number, newest first, in pages of 50 (the adapter restarts loader 0
 * when the last row shows); a row opens the conversation, "New message" the composer, and in
 * selection mode the ticked numbers' messages can be deleted.
 */
public class SMSHistoryFragmentActivity extends FragmentActivity implements LoaderManager.LoaderCallbacks<Cursor>, View.OnClickListener {
    public static final int PAGE = 50;

    public int firstVisiblePosition, topOffset, itemCount, limit;
    public ListView listView;
    public boolean selectionMode, allLoaded;
    public Set<String> selectedNumbers = new HashSet<>();
    public MultiCursorAdapter adapter;
    public Cursor cursor;
    public Button deleteButton;

    /** Loads limit history rows and reloads when sms_log changes. */
    public static final class SmsLogLoader extends CursorLoaderBase {
        public final int limit;

        public SmsLogLoader(Context context, int limit) {
            super(context);
            this.limit = limit;
        }

        @Override
        public Cursor loadInBackground() {
            Cursor cursor = DialerStore.getInstance(context).getSmsLogs(limit);
            if (cursor != null) observeCursor(cursor, DialerStore.smsLogUri);
            return cursor;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sms_history_layout);
        listView = findViewById(R.id.sms_list);
        listView.setEmptyView(findViewById(R.id.sms_empty));
        deleteButton = findViewById(R.id.delete_button);
        deleteButton.setOnClickListener(this);
        findViewById(R.id.new_sms).setOnClickListener(this);
        adapter = new MultiCursorAdapter(this);
        listView.setAdapter(adapter);
        LoaderManager.getInstance(this).initLoader(0, null, this);
    }

    /** "New message" opens the composer; the delete button enters selection mode or deletes. */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.new_sms) {
            startActivity(new Intent(this, NewSMSActivity.class));
            return;
        }
        if (selectionMode && !selectedNumbers.isEmpty())
            DialerStore.getInstance(this).deleteSmsLogsByNumber(TextUtils.join(",", selectedNumbers));
        selectionMode = !selectionMode;
        selectedNumbers.clear();
        deleteButton.setText(selectionMode ? R.string.delete : R.string.edit);
        adapter.notifyDataSetChanged();
    }

    /** The first load asks for one page; each restart from the adapter asks for one more. */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        limit = cursor == null ? PAGE : itemCount + PAGE;
        return new SmsLogLoader(this, limit);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        cursor = data;
        itemCount = data == null ? 0 : data.getCount();
        allLoaded = itemCount < limit;
        adapter.swapCursor(data);
        listView.setSelectionFromTop(firstVisiblePosition, topOffset);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        cursor = null;
        adapter.swapCursor(null);
    }
}
