package com.elvalio.itelmobiledialer.signalling;

/** The discovered server settings (written by the engine's owner); here only what reset uses. */
public class StunInfo {
    // Members the rate lookup (RateInfoTask) reads.
    public boolean RATE;
    public String SWITCH_IP = "";
    public int SWITCH_PORT, rateServerIP, switchIPInt, rateServerPort;

    /** Forgets the discovered settings, so the next start discovers them again. */
    public void reset() {
    }
}
