package com.elvalio.itelmobiledialer.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.List;

/** The engine service (members the payments code reaches). */
public class DialerService extends Service {
    public static com.bumptech.glide.f_2 contactNames;
    public static List lastContacts;
    public static final Object contactsLock = new Object();

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
