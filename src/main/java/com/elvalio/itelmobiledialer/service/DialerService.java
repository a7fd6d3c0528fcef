package com.elvalio.itelmobiledialer.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.List;

/**
 * The engine's service (written by the engine's owner); here only the members the start-up
 * screens use.
 */
public class DialerService extends Service {
    /** The user chose to go on although the start-up check failed. */
    public static boolean proceedAnyway;
    /** The network kind the carrier check found. */
    public static int networkState;
    /** The next call from the phone's own dialer goes through untouched. */
    public static boolean ignoreNextOutgoingCall;
    /** A dialer broadcast reached the app. */
    public static boolean broadcastReceived;
    public static com.bumptech.glide.f_2 contactNames;
    public static List lastContacts;
    public static final Object contactsLock = new Object();

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
