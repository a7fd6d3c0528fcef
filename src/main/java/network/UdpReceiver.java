package network;

import com.elvalio.itelmobiledialer.signalling.SIPProvider;

/** The provider's UDP signalling receive loop state (the loop itself is in SIPProvider). */
public final class UdpReceiver {
    public final int kind;
    public boolean running;
    public byte[] buffer;
    public SIPProvider provider;

    public UdpReceiver(int kind) {
        this.kind = kind;
    }
}
