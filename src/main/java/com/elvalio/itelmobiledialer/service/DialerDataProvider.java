package com.elvalio.itelmobiledialer.service;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.elvalio.itelmobiledialer.util.AppUtil;

/**
 * Holds the account_type authority that DialerStore's change notifications (sqlite://<account
 * type>/<table>) name, so that lists can observe them; the data itself is reached through
 * DialerStore. Created when the process starts, it also gives AppUtil the application context.
 */
public class DialerDataProvider extends ContentProvider {
    @Override
    public boolean onCreate() {
        AppUtil.appContext = getContext().getApplicationContext();
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
