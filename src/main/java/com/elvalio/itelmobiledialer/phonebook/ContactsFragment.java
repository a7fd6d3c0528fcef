package com.elvalio.itelmobiledialer.phonebook;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.elvalio.itelmobiledialer.customview.CustomLinearLayout;
import com.mxtone.m87282.R;

import app.phonebook.listeners.ContactsCursorLoader;
import app.phonebook.listeners.ContactsPreDrawListener;
import app.phonebook.listeners.ContactsScrollListener;
import listadapters.MultiCursorAdapter;

/**
 * The contacts tab: the phone's contacts that have a number (or, ticked, the subscribers with their
 * presence), a search field that filters them, and an A-Z side index that jumps through the list.
 * A row opens ShowDetailsActivity.
 */
public class ContactsFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>, TextWatcher, View.OnTouchListener {
    public static Context appContext;
    /** The side index is rebuilt before the next draw. */
    public static boolean sideIndexDirty = true;
    public static float sideIndexX, sideIndexY;

    public String searchKey = "";
    /** ContactsCursorLoader mode: 0 the phone's contacts, 1 the subscribers with their presence. */
    public int mode;
    public EditText searchField;
    public ListView listView;
    public CustomLinearLayout sideIndexLayout;
    public TextView indexOverlay;
    public MultiCursorAdapter adapter;
    public GestureDetector sideIndexGestures;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        appContext = getActivity().getApplicationContext();
        View root = inflater.inflate(R.layout.phonebook_fragment, container, false);
        searchField = root.findViewById(R.id.search_field);
        listView = root.findViewById(R.id.contact_list);
        sideIndexLayout = root.findViewById(R.id.side_index);
        indexOverlay = root.findViewById(R.id.index_overlay);
        adapter = new MultiCursorAdapter(this);
        listView.setAdapter(adapter);
        searchField.addTextChangedListener(this);
        ((android.widget.CompoundButton) root.findViewById(R.id.show_subscribers)).setOnCheckedChangeListener((button, checked) -> {
            mode = checked ? 1 : 0;
            afterTextChanged(searchField.getText());
        });
        sideIndexGestures = new GestureDetector(getActivity(), new ContactsScrollListener(this));
        sideIndexLayout.setOnTouchListener(this);
        sideIndexDirty = true;
        root.getViewTreeObserver().addOnPreDrawListener(new ContactsPreDrawListener(this));
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        LoaderManager.getInstance(this).initLoader(0, null, this);
    }

    /** Jumps the list to the letter under sideIndexY and shows that letter in the overlay. */
    public void onSideIndexScrolled() {
        Object[] entry = sideIndexLayout.entryAt(sideIndexY);
        if (entry == null) return;
        listView.setSelection((Integer) entry[1]);
        indexOverlay.setText((String) entry[0]);
        indexOverlay.setVisibility(View.VISIBLE);
    }

    /** A touch on the side index: the point goes to sideIndexX/Y, drags go to the gesture listener. */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        sideIndexX = event.getX();
        sideIndexY = event.getY();
        onSideIndexScrolled();
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)
            indexOverlay.setVisibility(View.INVISIBLE);
        return sideIndexGestures.onTouchEvent(event);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    /** A new search text: reload the list and rebuild the index. */
    @Override
    public void afterTextChanged(Editable s) {
        searchKey = s.toString();
        sideIndexDirty = true;
        LoaderManager.getInstance(this).restartLoader(0, null, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return new ContactsCursorLoader(this, getActivity(), mode);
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
