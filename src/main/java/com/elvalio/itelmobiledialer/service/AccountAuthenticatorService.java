/*
 * Android binds here to reach the app's account authenticator; onCreate builds it with a
 * back-reference to this service, and onBind gives out its binder.
 */
package com.elvalio.itelmobiledialer.service;

import android.accounts.AccountManager;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import app.background.DialerAccountAuthenticator;

/** Hands the app's account authenticator to Android (Settings > Accounts > Add account). */
public class AccountAuthenticatorService extends Service {
    public DialerAccountAuthenticator authenticator;

    @Override
    public void onCreate() {
        super.onCreate();
        authenticator = new DialerAccountAuthenticator(this);
        authenticator.service = this;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Only the authenticator action gets the binder; any other action, or none, gets null.
        return AccountManager.ACTION_AUTHENTICATOR_INTENT.equals(intent.getAction()) ? authenticator.getIBinder() : null;
    }
}
