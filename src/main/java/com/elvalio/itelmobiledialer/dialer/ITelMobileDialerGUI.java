package com.elvalio.itelmobiledialer.dialer;

import android.app.Activity;

/** The dial pad tab (written by the main-screen area; here only what the call log calls). */
public abstract class ITelMobileDialerGUI extends Activity {
    /** Puts number into the dial pad. */
    public abstract void setDialNumber(String number);
}
