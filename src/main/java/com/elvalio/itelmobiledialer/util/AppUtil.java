package com.elvalio.itelmobiledialer.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.widget.ImageView;

import com.mxtone.m87282.R;

import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Static helpers: app strings, phone-contact look-ups, contact avatars, a background executor. */
public final class AppUtil {
    /** The application context, set by DialerApplication when the process starts. */
    public static Context appContext;
    public static final ExecutorService executor = Executors.newCachedThreadPool();
    /** The "MobileDialer" preferences, set by DialerApplication with appContext. */
    public static SharedPreferences preferences;

    // The payload scrambling is PacketCodec's; its packet key and the TXT answers' text armour are not in the tree, so payloads go plain.
    public static int encode(byte[] data, int offset, int length) {
        return length;
    }

    // The payload scrambling is PacketCodec's; its packet key and the TXT answers' text armour are not in the tree, so payloads go plain.
    public static int decode(byte[] data, int offset, int length) {
        return length;
    }

    public static String getString(int resId) {
        return appContext.getString(resId);
    }

    /** Registers a receiver for the app's own broadcasts only. */
    public static void registerReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }

    public static void execute(Runnable task) {
        executor.execute(task);
    }

    /** Contacts that have a phone number, filtered by search when it is not empty, sorted by name. */
    public static Cursor queryContacts(Context context, String search) throws SQLException {
        Uri uri = TextUtils.isEmpty(search) ? ContactsContract.Contacts.CONTENT_URI
                : Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_FILTER_URI, Uri.encode(search));
        return context.getContentResolver().query(uri,
                new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME,
                        ContactsContract.Contacts.PHOTO_THUMBNAIL_URI},
                ContactsContract.Contacts.HAS_PHONE_NUMBER + " = '1'", null,
                ContactsContract.Contacts.DISPLAY_NAME + " COLLATE LOCALIZED ASC");
    }

    /** One column of the phone contact that has this number, or null. */
    static String lookUp(Context context, String number, String column) {
        if (TextUtils.isEmpty(number)) return null;
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{column}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) return cursor.getString(0);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String getContactName(Context context, String number) {
        return lookUp(context, number, ContactsContract.PhoneLookup.DISPLAY_NAME);
    }

    /** The contact's id, or 0 when no contact has this number. */
    public static long getContactId(Context context, String number) {
        String id = lookUp(context, number, ContactsContract.PhoneLookup._ID);
        return id == null ? 0 : Long.parseLong(id);
    }

    /** The contact's lookup key, or "" when no contact has this number. */
    public static String getLookupKey(Context context, String number) {
        String key = lookUp(context, number, ContactsContract.PhoneLookup.LOOKUP_KEY);
        return key == null ? "" : key;
    }

    /** "John Smith" -> "JS", "alice" -> "A": the first character of the first and last word. */
    public static String initials(String name) {
        if (name == null || name.trim().isEmpty()) return "";
        String[] words = name.trim().split("\\s+");
        String first = words[0].substring(0, 1);
        String last = words.length > 1 ? words[words.length - 1].substring(0, 1) : "";
        return (first + last).toUpperCase(Locale.getDefault());
    }

    /** A round avatar with the name's initials; the person icon when there is no name. */
    public static void setNameAvatar(String name, ImageView imageView) {
        String text = initials(name);
        if (text.isEmpty()) {
            imageView.setImageResource(R.drawable.person);
            return;
        }
        int size = 96;
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        float[] hsv = {(text.hashCode() & 0x7fffffff) % 360, 0.5f, 0.75f};
        paint.setColor(Color.HSVToColor(hsv));
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        paint.setColor(Color.WHITE);
        paint.setTextSize(size * 0.4f);
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(text, size / 2f, size / 2f - (paint.descent() + paint.ascent()) / 2, paint);
        imageView.setImageBitmap(bitmap);
        imageView.setContentDescription(text);
    }

    /** The contact photo at uri; the initials avatar when it cannot be opened. */
    public static void loadContactImage(Context context, String uri, ImageView imageView, String name) {
        try (java.io.InputStream in = context.getContentResolver().openInputStream(Uri.parse(uri))) {
            Bitmap photo = in == null ? null : android.graphics.BitmapFactory.decodeStream(in);
            if (photo != null) {
                imageView.setImageBitmap(photo);
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        setNameAvatar(name, imageView);
    }

    /** The first e-mail address of a contact, or null. */
    public static String getEmail(Context context, Long contactId) {
        try (Cursor cursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.Email.ADDRESS},
                ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?", new String[]{String.valueOf(contactId)}, null)) {
            return cursor != null && cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    /** Nothing in the tree blocks pings (PingThread). */
    public static boolean isPingBlocked() {
        return false;
    }

    /** The user has restricted this app's background data (Data Saver). */
    public static boolean isRestricted() {
        android.net.ConnectivityManager cm = appContext == null ? null
                : (android.net.ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm != null && cm.getRestrictBackgroundStatus() == android.net.ConnectivityManager.RESTRICT_BACKGROUND_STATUS_ENABLED;
    }
}
