package app.background;

import com.elvalio.itelmobiledialer.service.DialerService;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.util.ByteArray;
import com.elvalio.itelmobiledialer.util.RandomUtil;

/**
 * The carrier check after a network change. The reachability probes (SocketConnectThread 0/1,
 * ConnectionThread 4) are not run yet: it takes the new local address and hands over to onDone.
 */
public class NetworkCarrierChecker implements Runnable {
    public final DialerService service;
    public final Runnable onDone;
    public int dataUsage;
    public static String cachedResponse;

    public NetworkCarrierChecker(DialerService service, Runnable onDone) {
        this.service = service;
        this.onDone = onDone;
    }

    /** The index of a network kind in the per-network cache names; 0 (none found) has no suffix. */
    public static int toSignalIndex(int networkState) {
        return networkState;
    }

    @Override
    public void run() {
        SIPProvider.localIp = new ByteArray(RandomUtil.getLocalIpAddress());
        onDone.run();
    }
}
