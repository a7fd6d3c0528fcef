/*
 * Serves phone contacts to the code under test from a static list of rows: install fills the list
 * and registers the provider under the contacts authority. query picks rows by the URI's first
 * path segment and copies the requested columns into a MatrixCursor. Rows come back in the order
 * they were installed, with no sorting, so callers pass them already in name order.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The phone's contacts for tests: one phone row per entry, sorted by name as the real provider does. */
public class FakeContactsProvider extends ContentProvider {
    /**
     * This list is static and read again on every query, so tests that rename or remove entries
     * here change what the next query returns.
     */
    public static final List<Map<String, Object>> rows = new ArrayList<>();

    /** Installs the provider with these {id, name, number} rows (name sorted). */
    public static void install(Object[]... contacts) {
        // Clearing first makes each install replace the rows left by an earlier test.
        rows.clear();
        for (Object[] c : contacts) {
            Map<String, Object> row = new HashMap<>();
            row.put("_id", c[0]);
            row.put("contact_id", c[0]);
            row.put("display_name", c[1]);
            row.put("data1", c[2]);
            row.put("data2", 2);
            row.put("lookup", "key" + c[0]);
            row.put("has_phone_number", 1);
            rows.add(row);
        }
        Robolectric.setupContentProvider(FakeContactsProvider.class, ContactsContract.AUTHORITY);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        List<String> path = uri.getPathSegments();
        // Without a projection, six columns are returned, which leaves out has_phone_number.
        projection = projection != null ? projection : new String[]{"_id", "contact_id", "display_name", "data1", "data2", "lookup"};
        MatrixCursor cursor = new MatrixCursor(projection);
        // The filter is the last segment of a URI with more than one segment unless it starts with
        // data. For a phone_lookup URI ending in "111" the filter is "111", and for any data URI
        // it is null.
        String filter = path.size() > 1 && !path.get(0).equals("data") ? path.get(path.size() - 1) : null;
        for (Map<String, Object> row : rows) {
            // A phone lookup keeps only rows whose stored number equals the filter exactly, with
            // no normalising of spaces or signs.
            if (path.get(0).equals("phone_lookup") && !row.get("data1").equals(filter)) continue;
            // For a contacts filter, the name match is a case-insensitive substring test, so "b"
            // matches both Bert and Bob.
            if (path.get(0).equals("contacts") && filter != null
                    && !String.valueOf(row.get("display_name")).toLowerCase().contains(filter.toLowerCase())) continue;
            // A data query keeps only rows whose contact_id equals the first argument, and only
            // when arguments are given.
            if (path.get(0).equals("data") && args != null && !String.valueOf(row.get("contact_id")).equals(args[0])) continue;
            Object[] values = new Object[projection.length];
            // A requested column that is not in the row map comes back as null.
            for (int i = 0; i < projection.length; i++) values[i] = row.get(projection[i]);
            cursor.addRow(values);
        }
        return cursor;
    }

    @Override public boolean onCreate() { return true; }
    @Override public String getType(Uri uri) { return null; }
    @Override public Uri insert(Uri uri, ContentValues values) { return null; }
    @Override public int delete(Uri uri, String s, String[] a) { return 0; }
    @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
}
