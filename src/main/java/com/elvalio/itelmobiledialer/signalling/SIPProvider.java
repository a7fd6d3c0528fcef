package com.elvalio.itelmobiledialer.signalling;

import android.content.Context;

import app.media.MediaController;
import app.media.MediaDataSender;

/** The signalling engine (written by the engine's owner); here only what the screens and the media path read. */
public class SIPProvider {
    public static boolean registered;
    public static boolean v2;
    /** Negotiated voice codec: 0 PCMU, 8 PCMA, 18 G.729 (9018/9818 the G.711 variants, 120 none). */
    public static int codecType;
    /** Payload bytes the player has taken in during the call. */
    public static long receivedMediaBytes;
    public Context context;
    /** Call audio held (the player pauses its track). */
    public boolean mute;
    public MediaController mediaController;
    public MediaDataSender mediaSender;
}
