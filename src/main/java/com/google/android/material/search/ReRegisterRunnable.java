package com.google.android.material.search;

import app.background.DialerCommandReceiver;

/** Runnables of the app. 4: the carrier check after a network change is done: re-register on the new network. */
public final class ReRegisterRunnable implements Runnable {
    public final int a;
    public final Object b;

    public ReRegisterRunnable(int code, Object target) {
        this.a = code;
        this.b = target;
    }

    @Override
    public void run() {
        if (a == 4) {
            ((DialerCommandReceiver) b).service.restartSipProvider();
        }
    }
}
