/*
 * Integer call-state codes; the last two reuse the numbers they are named after.
 */
package com.elvalio.itelmobiledialer.util;

/** Call states held in SIPProvider.callState. */
public final class CallState {
    public static final int READY = 0;
    public static final int INITIATING = 1;
    public static final int _183_PROGRESS = 183;
    public static final int _200_OK = 200;
}
