package com.elvalio.itelmobiledialer.util;

import com.elvalio.itelmobiledialer.service.DialerService;

/** Clears the start-up state kept in memory before the app restarts. */
public final class ResetHelper {

    public static void clearAll() {
        DialerService.proceedAnyway = false;
    }
}
