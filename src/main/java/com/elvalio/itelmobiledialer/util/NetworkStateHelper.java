package com.elvalio.itelmobiledialer.util;

import android.content.Context;

/** Remembers that the user left the app for an external link, so the network is checked on return. */
public final class NetworkStateHelper {
    private static NetworkStateHelper instance;
    public boolean externalLinkOpened;

    public static synchronized NetworkStateHelper getInstance(Context context) {
        if (instance == null) {
            instance = new NetworkStateHelper();
        }
        return instance;
    }

    public void onExternalLinkOpened() {
        externalLinkOpened = true;
    }
}
