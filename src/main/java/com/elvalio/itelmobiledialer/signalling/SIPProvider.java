package com.elvalio.itelmobiledialer.signalling;

/** The signalling engine (written by the engine area; here only what the contact details read). */
public class SIPProvider {
    public static boolean v2;
}
