package com.elvalio.itelmobiledialer.sms;

import android.database.Cursor;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;

import java.util.HashSet;
import java.util.Set;

/** SMS history (written by the messaging area; here only the members MultiCursorAdapter reads). */
public abstract class SMSHistoryFragmentActivity extends FragmentActivity implements LoaderManager.LoaderCallbacks<Cursor> {
    public int firstVisiblePosition, topOffset, itemCount;
    public ListView listView;
    public boolean selectionMode, allLoaded;
    public Set<String> selectedNumbers = new HashSet<>();
}
