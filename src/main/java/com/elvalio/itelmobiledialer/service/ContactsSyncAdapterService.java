package com.elvalio.itelmobiledialer.service;

import android.accounts.Account;
import android.accounts.OperationCanceledException;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import app.background.ContactsSyncAdapter;
import app.db.DialerStore;

/** Hands the contacts sync adapter of the app's account to Android's sync manager. */
public class ContactsSyncAdapterService extends Service {
    public static ContactsSyncAdapter syncAdapter;

    @Override
    public void onCreate() {
        super.onCreate();
        synchronized (ContactsSyncAdapterService.class) {
            if (syncAdapter == null) syncAdapter = new ContactsSyncAdapter(this, this);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return syncAdapter.getSyncAdapterBinder();
    }

    /** Takes the names, contact ids and lookup keys of the app's subscribers from the phone's contacts. */
    public void performSync(ContactsSyncAdapterService context, Account account) throws OperationCanceledException {
        DialerStore.getInstance(context).refreshSubscriberNames();
    }
}
