package com.google.android.material.search;

import app.background.DialerCommandReceiver;

/** Runnables of the app. 4: the carrier check after a network change is done: re-register on the new network. */
public final class b_2 implements Runnable {
    public final int a;
    public final Object b;

    public b_2(int code, Object target) {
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
