/*
 * A single shared instance opens the system picker over phone entries, from either a fragment or
 * an activity. The picked entry's URI comes back to the caller's activity result under its request
 * code, and getNumberFromUri then reads the number from it.
 */
package com.elvalio.itelmobiledialer.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import androidx.fragment.app.Fragment;

/** Picks a phone number from the contacts and reads it back. */
public final class ContactPicker {
    private static final ContactPicker instance = new ContactPicker();

    public static ContactPicker getInstance() {
        return instance;
    }

    private static Intent pickIntent() {
        return new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
    }

    public void pickContact(int requestCode, Fragment fragment) {
        fragment.startActivityForResult(pickIntent(), requestCode);
    }

    public void pickContact(Activity activity, int requestCode) {
        activity.startActivityForResult(pickIntent(), requestCode);
    }

    public String getNumberFromUri(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        // Reads only the number column of the first row. An empty or null cursor, or any
        // exception, gives null, and try-with-resources closes the cursor.
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER}, null, null, null)) {
            return cursor != null && cursor.moveToFirst() ? cursor.getString(0) : null;
        } catch (Exception e) {
            return null;
        }
    }
}
