package com.elvalio.itelmobiledialer.signalling;

/** Holder of the discovered server settings (written by the engine's owner); here only what reset uses. */
public class StunConnector {
    private static final StunInfo stunInfo = new StunInfo();

    public static StunInfo getStunInfo() {
        return stunInfo;
    }
}
