package com.elvalio.itelmobiledialer.sms;

import android.database.Cursor;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;

/** One SMS conversation (written by the messaging area; here only the members MultiCursorAdapter reads). */
public abstract class ShowSMSDetailsActivity extends FragmentActivity implements LoaderManager.LoaderCallbacks<Cursor> {
    public int firstVisiblePosition, topOffset;
    public ListView listView;
    public boolean allLoaded;
}
