package android.support.v4.media.session;

import com.elvalio.itelmobiledialer.signalling.SIPProvider;

/** The app's global holder of the current signalling provider and the media connection state. */
public final class SignallingState {
    public static SIPProvider provider;
    /** Media connection state (0..3 while a stream transport is up). */
    public static int mediaState = -1;

    /** A provider has been set up. */
    public static boolean hasProvider() {
        return provider != null;
    }
}
