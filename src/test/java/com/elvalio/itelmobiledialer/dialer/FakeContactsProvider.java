/*
 * Serves contact queries from an in-memory SQLite database holding a contacts table and a phones
 * table, so screens that read contacts can be tested. The table is chosen from the URI path and
 * queries pass straight through to SQLite. Inserts return the URI with the new row id appended,
 * while update and delete change nothing and getType returns null.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/** Test stand-in for the phone's contacts: contacts and their phone rows in an in-memory table. */
public class FakeContactsProvider extends ContentProvider {
    SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        // A null path creates an in-memory database that lasts as long as this provider object.
        db = SQLiteDatabase.create(null);
        db.execSQL("create table contacts(_id integer primary key, display_name text, photo_id text, has_phone_number integer)");
        db.execSQL("create table phones(_id integer primary key, contact_id integer, data1 text, data2 integer)");
        return true;
    }

    static String table(Uri uri) {
        // Any path starting with "/contacts" reads the contacts table; every other path, phone
        // lookups included, goes to phones.
        return uri.getPath().startsWith("/contacts") ? "contacts" : "phones";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        // The " COLLATE LOCALIZED" suffix is cut from the sort clause before it reaches this
        // database; a null sort order is passed on as null.
        return db.query(table(uri), projection, selection, args, null, null, sort == null ? null : sort.replace(" COLLATE LOCALIZED", ""));
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // db.insert returns the new row id, or -1 on failure, and that id becomes the last path
        // segment.
        return Uri.withAppendedPath(uri, String.valueOf(db.insert(table(uri), null, values)));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    /** Adds a contact with one phone number. */
    void add(long id, String name, String number) {
        // Both rows use the given id. Calling add twice with the same id writes a second phone
        // row, while the duplicate contact insert fails inside db.insert, which returns -1 without
        // throwing.
        ContentValues contact = new ContentValues();
        contact.put("_id", id);
        contact.put("display_name", name);
        contact.put("has_phone_number", 1);
        db.insert("contacts", null, contact);
        ContentValues phone = new ContentValues();
        phone.put("contact_id", id);
        phone.put("data1", number);
        phone.put("data2", 2);
        db.insert("phones", null, phone);
    }
}
