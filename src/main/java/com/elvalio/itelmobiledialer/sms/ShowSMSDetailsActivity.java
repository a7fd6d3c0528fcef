/*
 * Shows one conversation by loading every message for the number from the intent through loader 0
 * into a MultiCursorAdapter. ConversationLoader runs the DialerStore query in the background and
 * watches smsLogUri, so any change to the log reruns the query, and onLoadFinished swaps the fresh
 * cursor in. The loader reads the number field that onCreate sets, so that field is filled before
 * initLoader runs.
 */
package com.elvalio.itelmobiledialer.sms;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.mxtone.m87282.R;

import app.db.DialerStore;
import app.support.CursorLoaderBase;
import contacts.ContactCache;
import listadapters.MultiCursorAdapter;

/** One SMS conversation (extra "number"): every message to that number, oldest first, with its state. */
public class ShowSMSDetailsActivity extends FragmentActivity implements LoaderManager.LoaderCallbacks<Cursor> {
    public int firstVisiblePosition, topOffset;
    public ListView listView;
    public boolean allLoaded;
    public String number;
    public MultiCursorAdapter adapter;
    public Cursor cursor;

    /** Loads the number's messages and reloads when sms_log changes. */
    public static final class ConversationLoader extends CursorLoaderBase {
        public final String number;

        public ConversationLoader(Context context, String number) {
            super(context);
            this.number = number;
        }

        @Override
        public Cursor loadInBackground() {
            Cursor cursor = DialerStore.getInstance(context).getSmsLogsByNumber(number);
            if (cursor != null) observeCursor(cursor, DialerStore.smsLogUri);
            return cursor;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sms_details_layout);
        number = getIntent().getStringExtra("number");
        // The header reads "Name (number)" when ContactCache knows the number, otherwise the bare
        // number; a missing extra skips the lookup entirely.
        String name = number == null ? null : ContactCache.numberToName.get(number);
        ((TextView) findViewById(R.id.sms_number)).setText(name == null ? number : name + " (" + number + ")");
        listView = findViewById(R.id.sms_list);
        adapter = new MultiCursorAdapter(this);
        listView.setAdapter(adapter);
        // Loader id 0 is reused if it already exists, so the loader survives a recreated activity
        // instead of querying from scratch.
        LoaderManager.getInstance(this).initLoader(0, null, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return new ConversationLoader(this, number);
    }

    /** The whole conversation comes in one load, so nothing is left to page in. */
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        cursor = data;
        allLoaded = true;
        adapter.swapCursor(data);
        // After each swap, the list is scrolled to the row and pixel offset held in
        // firstVisiblePosition and topOffset.
        listView.setSelectionFromTop(firstVisiblePosition, topOffset);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Both this reference and the adapter's are dropped, so nothing keeps using the old cursor
        // after the loader releases it.
        cursor = null;
        adapter.swapCursor(null);
    }
}
