package com.elvalio.itelmobiledialer.util;

import android.app.Application;

/** The app's process: gives AppUtil the application context before any screen or service runs. */
public class DialerApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        AppUtil.appContext = this;
        AppUtil.preferences = getSharedPreferences("MobileDialer", 0);
    }
}
