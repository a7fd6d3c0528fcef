package app.background;

import com.elvalio.itelmobiledialer.service.DialerService;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.SecureRandom;

/**
 * The carrier check after a network change: probes the two hosts (SocketConnectThread 0/1, a TLS
 * client hello each; hosts and port from the settings carrier_probe_host_0/1 and carrier_probe_port),
 * scores the answers into dataUsage (100 the first host, 1 the second) and keeps the score as the
 * service's networkState, then hands over to onDone (re-register on the new network).
 */
public class NetworkCarrierChecker implements Runnable {
    public final DialerService service;
    public final Runnable onDone;
    public int dataUsage;
    /** Answers of the IP-info lookups (ConnectionThread mode 4). */
    public String[] ispNames = new String[4];
    public static String cachedResponse;

    public NetworkCarrierChecker(DialerService service, Runnable onDone) {
        this.service = service;
        this.onDone = onDone;
    }

    /** The index of a network kind in the per-network cache names; 0 (none found) has no suffix. */
    public static int toSignalIndex(int networkState) {
        return networkState;
    }

    /** A TLS 1.2 ClientHello record (no extensions) that any TLS server answers with a record. */
    public static byte[] buildClientHello() {
        byte[] random = new byte[32];
        new SecureRandom().nextBytes(random);
        int[] suites = {0xc02f, 0xc02b, 0x009c, 0x002f};
        int bodyLength = 2 + 32 + 1 + 2 + suites.length * 2 + 2;
        byte[] hello = new byte[5 + 4 + bodyLength];
        int i = 0;
        hello[i++] = 0x16;
        hello[i++] = 3;
        hello[i++] = 1;
        hello[i++] = (byte) ((bodyLength + 4) >> 8);
        hello[i++] = (byte) (bodyLength + 4);
        hello[i++] = 1;
        hello[i++] = 0;
        hello[i++] = (byte) (bodyLength >> 8);
        hello[i++] = (byte) bodyLength;
        hello[i++] = 3;
        hello[i++] = 3;
        System.arraycopy(random, 0, hello, i, 32);
        i += 32;
        hello[i++] = 0;
        hello[i++] = 0;
        hello[i++] = (byte) (suites.length * 2);
        for (int s : suites) {
            hello[i++] = (byte) (s >> 8);
            hello[i++] = (byte) s;
        }
        hello[i++] = 1;
        hello[i] = 0;
        return hello;
    }

    /** Reads one TLS record (5-byte header, then its body); returns the body length, -1 when none came. */
    public static int readTlsRecord(InputStream in) throws IOException {
        DataInputStream data = new DataInputStream(in);
        byte[] header = new byte[5];
        try {
            data.readFully(header);
        } catch (java.io.EOFException e) {
            return -1;
        }
        int length = ((header[3] & 255) << 8) | (header[4] & 255);
        data.readFully(new byte[length]);
        return length;
    }

    @Override
    public void run() {
        SocketConnectThread[] probes = {new SocketConnectThread(this, 0), new SocketConnectThread(this, 1)};
        for (SocketConnectThread probe : probes) {
            probe.start();
        }
        for (SocketConnectThread probe : probes) {
            try {
                probe.join(5000);
            } catch (InterruptedException e) {
                break;
            }
        }
        DialerService.networkState = dataUsage;
        onDone.run();
    }
}
