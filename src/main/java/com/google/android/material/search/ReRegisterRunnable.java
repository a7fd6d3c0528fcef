package com.google.android.material.search;

import app.background.DialerCommandReceiver;

/** Runnables of the app. 4: the carrier check after a network change is done: re-register on the new network. */
public final class ReRegisterRunnable implements Runnable {
    public final int code;
    public final Object target;

    public ReRegisterRunnable(int code, Object target) {
        this.code = code;
        this.target = target;
    }

    @Override
    public void run() {
        if (code == 4) {
            ((DialerCommandReceiver) target).service.restartSipProvider();
        }
    }
}
