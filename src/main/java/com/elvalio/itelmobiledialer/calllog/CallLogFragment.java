/*
 * Shows the call log from DialerStore in a list fed by loader 0, whose CallLogLoader reads up to
 * limit rows and reloads when DialerStore.callLogUri is notified. Paging works by creating the
 * loader again: onCreateLoader asks for one page when no cursor is held, otherwise for the rows
 * held plus one page, and onLoadFinished sets allLoaded when fewer rows came back than were asked
 * for. The delete button switches selection mode on and off, and deletes the checked ids when
 * leaving it. A local broadcast of loaded contacts redraws the rows, and onCreate starts
 * CommonDataLoaderService.
 */
package com.elvalio.itelmobiledialer.calllog;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.elvalio.itelmobiledialer.service.CommonDataLoaderService;
import com.mxtone.m87282.R;

import java.util.HashSet;
import java.util.Set;

import app.db.DialerStore;
import app.support.CursorLoaderBase;
import listadapters.CallLogSelectAllListener;
import listadapters.MultiCursorAdapter;

/**
 * The call-log tab: calls newest first in pages of 50 (the adapter restarts loader 0 when the last
 * row shows), a row tap redials, and in selection mode rows (or all) can be deleted.
 */
public class CallLogFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>, View.OnClickListener {
    public static final int PAGE = 50;

    public ListView listView;
    public MultiCursorAdapter adapter;
    public Cursor cursor;
    public CheckBox selectAllCheckBox;
    public Button deleteButton;
    /**
     * firstVisiblePosition and topOffset are the scroll place restored after every load; itemCount
     * is the row count of the last cursor, and limit the row count last asked for.
     */
    public int firstVisiblePosition, topOffset, itemCount, limit;
    public boolean selectionMode, allLoaded;
    /**
     * Ids of the rows checked in selection mode; emptied on every change of mode.
     */
    public Set<Long> selectedIds = new HashSet<>();

    /** Names and photos arrived in ContactCache: redraw the rows. */
    public final BroadcastReceiver contactsLoaded = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The receiver is registered in onCreate, before onCreateView creates the adapter, so
            // a broadcast can arrive while adapter is still null.
            if (adapter != null) adapter.notifyDataSetChanged();
        }
    };

    /** Loads limit call-log rows and reloads when the log changes. */
    public static final class CallLogLoader extends CursorLoaderBase {
        public final int limit;

        public CallLogLoader(Context context, int limit) {
            super(context);
            this.limit = limit;
        }

        @Override
        public Cursor loadInBackground() {
            Cursor cursor = DialerStore.getInstance(context).getCallLogs(limit);
            // Only a non-null cursor is watched; a null result is passed on as it is and shows the
            // empty view.
            if (cursor != null) observeCursor(cursor, DialerStore.callLogUri);
            return cursor;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and removed in onDestroy, so the receiver lives as long as the fragment
        // and not just its view.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(contactsLoaded, new IntentFilter("CONTACT_LOADED_INTENT_FILTER"));
        getActivity().startService(new Intent(getActivity(), CommonDataLoaderService.class));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.calllog_fragment, container, false);
        listView = root.findViewById(R.id.calllog_list);
        listView.setEmptyView(root.findViewById(R.id.calllog_empty));
        selectAllCheckBox = root.findViewById(R.id.select_all);
        selectAllCheckBox.setOnClickListener(new CallLogSelectAllListener(this));
        deleteButton = root.findViewById(R.id.delete_button);
        deleteButton.setOnClickListener(this);
        adapter = new MultiCursorAdapter(this);
        listView.setAdapter(adapter);
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The loader starts only after onCreateView, because its callbacks use listView and
        // adapter.
        LoaderManager.getInstance(this).initLoader(0, null, this);
    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(contactsLoaded);
        super.onDestroy();
    }

    /** The delete button: enters selection mode, or deletes the selected calls and leaves it. */
    @Override
    public void onClick(View v) {
        // Deletes only when leaving selection mode with rows checked; the ids go to the store as
        // one comma list, e.g. "3,7,12". In every case the mode then flips.
        if (selectionMode && !selectedIds.isEmpty())
            DialerStore.getInstance(getActivity()).deleteCallLogs(TextUtils.join(",", selectedIds));
        setSelectionMode(!selectionMode);
    }

    public void setSelectionMode(boolean on) {
        selectionMode = on;
        selectedIds.clear();
        selectAllCheckBox.setChecked(false);
        selectAllCheckBox.setVisibility(on ? View.VISIBLE : View.GONE);
        deleteButton.setText(on ? R.string.delete : R.string.edit);
        adapter.notifyDataSetChanged();
    }

    /** The first load asks for one page; each restart from the adapter asks for one more. */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Example: on the first load cursor is null, so limit is 50. After 50 rows have loaded, a
        // new loader asks for 50 + 50 = 100.
        limit = cursor == null ? PAGE : itemCount + PAGE;
        return new CallLogLoader(getActivity(), limit);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        cursor = data;
        itemCount = data == null ? 0 : data.getCount();
        // If only 73 rows exist when 100 are asked for, 73 < 100 marks the log as fully loaded;
        // exactly 100 rows would not.
        allLoaded = itemCount < limit;
        adapter.swapCursor(data);
        // Puts the list back at the saved row and offset, so a larger page does not jump to the
        // top.
        listView.setSelectionFromTop(firstVisiblePosition, topOffset);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // With cursor null, the next onCreateLoader asks for only one page again.
        cursor = null;
        adapter.swapCursor(null);
    }
}
