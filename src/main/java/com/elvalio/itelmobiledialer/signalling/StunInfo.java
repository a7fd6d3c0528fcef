package com.elvalio.itelmobiledialer.signalling;

/** The discovered server settings (written by the engine's owner); here only what reset uses. */
public class StunInfo {
    /** Forgets the discovered settings, so the next start discovers them again. */
    public void reset() {
    }
}
