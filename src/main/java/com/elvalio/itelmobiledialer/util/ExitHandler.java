package com.elvalio.itelmobiledialer.util;

import com.elvalio.itelmobiledialer.signalling.SIPProvider;

/** Clean-up on the user's exit, before the service stops (the stop then unregisters). */
public final class ExitHandler {
    public static void cleanUp() {
        SIPProvider.dialerRunning = false;
    }
}
