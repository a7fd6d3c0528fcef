package com.elvalio.itelmobiledialer.signalling;

/** The signalling engine (written by the engine's owner); here only what the screens read. */
public class SIPProvider {
    public static boolean registered;
    public static boolean v2;
}
