package com.elvalio.itelmobiledialer.signalling;

/** Server capabilities (written by the engine area; here only what the contact details read). */
public class SipSettings {
    public static final SipSettings stunInfo = new SipSettings();
    /** The server takes SMS. */
    public boolean SMS;

    public static SipSettings getStunInfo() {
        return stunInfo;
    }
}
