package com.elvalio.itelmobiledialer.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;
import android.widget.ImageView;

import com.mxtone.m87282.R;

/** App-wide helpers. */
public final class AppUtil {
    /** The application context, set when the first activity starts. */
    public static Context context;

    private AppUtil() {
    }

    public static String getString(int id) {
        return context.getString(id);
    }

    /** Registers a receiver for the app's own broadcasts only. */
    public static void registerReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }

    /** A column of the contact that has this number, or null. */
    private static String lookup(Context context, String number, String column) {
        try (Cursor cursor = context.getContentResolver().query(Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number)), new String[]{column}, null, null, null)) {
            return cursor != null && cursor.moveToFirst() ? cursor.getString(0) : null;
        } catch (Exception e) {
            return null;
        }
    }

    public static String getContactName(Context context, String number) {
        return lookup(context, number, ContactsContract.PhoneLookup.DISPLAY_NAME);
    }

    public static String getContactId(Context context, String number) {
        return lookup(context, number, ContactsContract.PhoneLookup._ID);
    }

    public static String getLookupKey(Context context, String number) {
        return lookup(context, number, ContactsContract.PhoneLookup.LOOKUP_KEY);
    }

    public static void setNameAvatar(String name, ImageView imageView) {
        imageView.setImageResource(R.drawable.person);
    }

    public static void loadContactImage(Context context, String photoUri, ImageView imageView, String name) {
        imageView.setImageURI(Uri.parse(photoUri));
    }
}
