package app.dns;

import com.elvalio.itelmobiledialer.signalling.SIPProvider;

/** One signalling connection of the provider (1 primary, 0 secondary server). */
public final class SipConnectionManager {
    public final int kind;
    public boolean running;
    public SIPProvider provider;

    public SipConnectionManager(int kind) {
        this.kind = kind;
    }
}
