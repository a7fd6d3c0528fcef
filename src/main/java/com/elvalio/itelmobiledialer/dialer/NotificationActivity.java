/*
 * Shows notification rows in a ListView fed by a loader: loader 0 is a NotificationCursorLoader,
 * and each cursor it delivers is swapped into the MultiCursorAdapter. onLoaderReset swaps in null
 * so the adapter lets go of the cursor before the loader discards it. The back button is wired to
 * NotificationOpenListener.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.database.Cursor;
import android.os.Bundle;
import android.widget.ListView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.elvalio.itelmobiledialer.util.BaseActivity;
import com.mxtone.m87282.R;

import app.dialer.ui.NotificationCursorLoader;
import app.dialer.ui.NotificationOpenListener;
import listadapters.MultiCursorAdapter;

/** The notifications inbox, newest first; a long press on a message copies it. */
public class NotificationActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor> {

    MultiCursorAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notification_layout);
        adapter = new MultiCursorAdapter(this);
        ((ListView) findViewById(R.id.notification_list)).setAdapter(adapter);
        findViewById(R.id.back_button).setOnClickListener(new NotificationOpenListener(this));
        // initLoader reuses an existing loader with id 0 across configuration changes instead of
        // starting a new query.
        LoaderManager.getInstance(this).initLoader(0, null, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return new NotificationCursorLoader(this);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        adapter.swapCursor(data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        adapter.swapCursor(null);
    }
}
