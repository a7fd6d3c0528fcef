package com.elvalio.itelmobiledialer.signalling;

/** The server settings under their other holder name: the same object as StunConnector.getStunInfo(). */
public class SipSettings {
    public static StunInfo getStunInfo() {
        return StunConnector.getStunInfo();
    }

    public static StunInfo getInstance() {
        return StunConnector.getStunInfo();
    }
}
