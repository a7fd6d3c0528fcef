package com.elvalio.itelmobiledialer.service;

import android.app.Service;
import android.content.Intent;
import android.database.Cursor;
import android.os.IBinder;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import app.background.CommonDataLoaderTask;
import contacts.ContactCache;

/**
 * Loads the phone's contact names and photos into ContactCache in the background, then sends the
 * local "contacts loaded" signal so open lists redraw.
 */
public class CommonDataLoaderService extends Service {
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        new CommonDataLoaderTask(this, 0).run();
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /** Each number is kept as written and as its digits (the form the app dials and logs). */
    public void loadData() {
        try (Cursor cursor = getContentResolver().query(Phone.CONTENT_URI,
                new String[]{Phone.NUMBER, Phone.DISPLAY_NAME, Phone.PHOTO_THUMBNAIL_URI}, null, null, null)) {
            while (cursor != null && cursor.moveToNext()) {
                String number = cursor.getString(0);
                if (number == null) continue;
                for (String key : new String[]{number, number.replaceAll("\\D", "")}) {
                    if (cursor.getString(1) != null) ContactCache.numberToName.put(key, cursor.getString(1));
                    if (cursor.getString(2) != null) ContactCache.numberToPhotoUri.put(key, cursor.getString(2));
                }
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        new CommonDataLoaderTask(this, 2).run();
        stopSelf();
    }
}
