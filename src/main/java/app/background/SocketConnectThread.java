/*
 * Thread that plays one of two roles, fixed by its constructor. As a probe for
 * NetworkCarrierChecker (modes 0 and 1), it connects to a host, writes the checker's client hello
 * and waits for one TLS record. As a relay exchange for SIPProvider (mode 2), it sends an encoded,
 * length-framed packet on the SIP server's port plus one, reads the framed reply on port plus two,
 * and passes the decoded reply to processPacket. The fields target, payload and socket hold
 * different types depending on mode.
 */
package app.background;

import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.signalling.StunConnector;
import com.elvalio.itelmobiledialer.util.AppUtil;
import com.elvalio.itelmobiledialer.util.ByteArray;
import com.elvalio.itelmobiledialer.util.RandomUtil;

import java.io.IOException;
import java.io.Serializable;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;

import logging.LoggerHolder;
import logging.Logger;

/**
 * Modes 0 and 1 probe a host (settings carrier_probe_host_0/1, carrier_probe_port; given hosts, 443) with a client hello; mode 2 sends a
 * framed packet through the local relay ports and hands the reply to the SIP provider.
 */
public final class SocketConnectThread extends Thread {
    /**
     * In modes 0 and 1 this holds the host name. In mode 2 it holds the reply socket (server port
     * plus two).
     */
    public Object target;
    /**
     * In probe modes this holds the resolved InetAddress. In mode 2 it holds the packet buffer,
     * which is encoded and framed in place.
     */
    public Serializable payload;
    /**
     * This is a NetworkCarrierChecker or a SIPProvider. run casts it to whichever one its mode
     * implies.
     */
    public final Runnable owner;
    public final int mode;
    public Socket socket;
    /** The probes' port (setting carrier_probe_port, 443). */
    public int probePort;

    /**
     * Port and host are read from preferences once, at construction, so later preference changes
     * don't affect a built probe. This constructor does not start the thread; the caller must.
     */
    public SocketConnectThread(NetworkCarrierChecker checker, int mode) {
        this.mode = mode;
        owner = checker;
        probePort = checker.service.preferences.getInt("carrier_probe_port", 443);
        switch (mode) {
            case 1:
                target = checker.service.preferences.getString("carrier_probe_host_1", "m.facebook.com");
                return;
            default:
                target = checker.service.preferences.getString("carrier_probe_host_0", "www.google.com");
                return;
        }
    }

    public SocketConnectThread(SIPProvider sipProvider, ByteArray header) {
        mode = 2;
        owner = sipProvider;
        // The packet goes into its own 2000-byte buffer, which run later encodes and frames in
        // place.
        payload = new ByteArray(2000);
        ((ByteArray) payload).copy(header);
        // The exchange starts as soon as the object is built. A further start() call would throw
        // IllegalThreadStateException.
        start();
    }

    /** The probe's connection is closed whether or not the host answered. */
    private void closeProbe() {
        // socket stays null when resolving or connecting failed, and isClosed prevents a second
        // close.
        if (socket != null && !socket.isClosed()) {
            try {
                socket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public final void run() {
        switch (mode) {
            case 0:
                try {
                    payload = InetAddress.getByName((String) target);
                    // This constructor connects immediately with no connect timeout. The 3000 ms
                    // timeout below applies only to reads.
                    socket = new Socket((InetAddress) payload, probePort);
                    socket.setSoTimeout(3000);
                    socket.getOutputStream().write(NetworkCarrierChecker.buildClientHello());
                    int record = NetworkCarrierChecker.readTlsRecord(socket.getInputStream());
                    Logger.debug(new Object[0]);
                    // Only a positive result counts as an answer. A read timeout raises
                    // SocketTimeoutException, an IOException, and is logged like any other
                    // failure.
                    if (record > 0) {
                        ((NetworkCarrierChecker) owner).dataUsage = ((NetworkCarrierChecker) owner).dataUsage + 100;
                    }
                    return;
                } catch (UnknownHostException e) {
                    LoggerHolder.logException();
                    return;
                } catch (IOException e) {
                    LoggerHolder.logException();
                    return;
                } finally {
                    // finally runs after every return above, so the probe socket is always closed.
                    closeProbe();
                }
            case 1:
                // Same steps as mode 0, using the second host; only the increment differs.
                try {
                    payload = InetAddress.getByName((String) target);
                    socket = new Socket((InetAddress) payload, probePort);
                    socket.setSoTimeout(3000);
                    socket.getOutputStream().write(NetworkCarrierChecker.buildClientHello());
                    int record = NetworkCarrierChecker.readTlsRecord(socket.getInputStream());
                    Logger.debug(new Object[0]);
                    if (record > 0) {
                        ((NetworkCarrierChecker) owner).dataUsage = ((NetworkCarrierChecker) owner).dataUsage + 1;
                    }
                    return;
                } catch (UnknownHostException e) {
                    LoggerHolder.logException();
                    return;
                } catch (IOException e) {
                    LoggerHolder.logException();
                    return;
                } finally {
                    closeProbe();
                }
            default:
                int i;
                try {
                    socket = new Socket();
                    // For example, a server port of 5060 sends on 5061, and replies are read on
                    // 5062. Each connect gives up after 2000 ms.
                    socket.connect(new InetSocketAddress(SIPProvider.serverAddress.getAddress(), SIPProvider.serverAddress.getPort() + 1), 2000);
                    // TCP_NODELAY sends the small frame at once instead of holding it to coalesce
                    // with later data.
                    socket.setTcpNoDelay(true);
                    // Only this reply connection gets a 10-second read timeout, so a silent relay
                    // ends the exchange with an exception instead of blocking forever.
                    target = new Socket();
                    ((Socket) target).connect(new InetSocketAddress(SIPProvider.serverAddress.getAddress(), SIPProvider.serverAddress.getPort() + 2), 2000);
                    ((Socket) target).setTcpNoDelay(true);
                    ((Socket) target).setSoTimeout(10000);
                    // Frame: header prefix padded with random bytes, then the 2-byte big-endian payload length
                    ByteArray header = new ByteArray(StunConnector.getStunInfo().getHeaderLength() + 2);
                    byte[] prefix = SIPProvider.getHeaderPrefix();
                    // With a header length of 0, the frame is just the two length bytes.
                    if (StunConnector.getStunInfo().getHeaderLength() > 0) {
                        // A longer prefix is cut to fit. For a header length of 8 and a 5-byte
                        // prefix, 5 bytes are copied and indexes 5 to 7 are filled with random
                        // bytes.
                        System.arraycopy(prefix, 0, header.arr, 0, prefix.length > StunConnector.getStunInfo().getHeaderLength() ? StunConnector.getStunInfo().getHeaderLength() : prefix.length);
                        for (i = prefix.length; i < StunConnector.getStunInfo().getHeaderLength(); i++) {
                            header.arr[i] = (byte) (RandomUtil.nextInt() & 255);
                        }
                    }
                    ByteArray packet = (ByteArray) payload;
                    // Encoding comes first because the length field must carry the encoded length,
                    // not the original one.
                    packet.length = AppUtil.encode(packet.arr, packet.offset, packet.length);
                    // For example, 300 encoded bytes give the length bytes 0x01 then 0x2C. Only
                    // the low 16 bits of the length are sent.
                    header.arr[StunConnector.getStunInfo().getHeaderLength()] = (byte) ((packet.length >> 8) & 255);
                    header.arr[StunConnector.getStunInfo().getHeaderLength() + 1] = (byte) (packet.length & 255);
                    header.length = StunConnector.getStunInfo().getHeaderLength() + 2;
                    packet.prepend(header);
                    socket.getOutputStream().write(packet.arr, packet.offset, packet.length);
                    socket.getOutputStream().flush();
                    Logger.debug(new Object[]{packet.length});
                    i = 0;
                    ByteArray reply = new ByteArray(2000);
                    // The reply's header bytes are read and thrown away, because the next read
                    // overwrites from index 0. If the stream closes early, the loop just stops.
                    while (i < StunConnector.getStunInfo().getHeaderLength()) {
                        int read = ((Socket) target).getInputStream().read(reply.arr, i, StunConnector.getStunInfo().getHeaderLength() - i);
                        if (read < 0) {
                            break;
                        }
                        i += read;
                    }
                    // readFully throws EOFException if the stream ends before both length bytes
                    // arrive.
                    new java.io.DataInputStream(((Socket) target).getInputStream()).readFully(reply.arr, 0, 2);
                    // For example, bytes 0x01 0x2C give a body length of 300.
                    i = ((reply.arr[0] & 255) << 8) | (reply.arr[1] & 255);
                    // A body larger than the 2000-byte buffer gets a buffer of exactly its size,
                    // at most 65535 bytes.
                    if (i > reply.arr.length) {
                        reply = new ByteArray(i);
                    }
                    reply.reset();
                    int received = 0;
                    // If the stream ends early, only the bytes already received are decoded.
                    while (received < i) {
                        int count = ((Socket) target).getInputStream().read(reply.arr, received, i - received);
                        if (count < 0) {
                            break;
                        }
                        received += count;
                    }
                    reply.length = received;
                    // decode works in place and returns the decoded length, which replaces the raw
                    // count.
                    reply.length = AppUtil.decode(reply.arr, reply.offset, received);
                    Logger.verbose(new Object[]{reply.length});
                    ((SIPProvider) owner).processPacket(reply, SIPProvider.serverAddress);
                    // Both sockets are closed here and again in finally. The isClosed checks make
                    // the second pass do nothing.
                    if (target != null && !((Socket) target).isClosed()) {
                        try {
                            ((Socket) target).close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (socket != null && !socket.isClosed()) {
                        try {
                            socket.close();
                            return;
                        } catch (IOException e) {
                            e.printStackTrace();
                            return;
                        }
                    }
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                } finally {
                    if (target != null && !((Socket) target).isClosed()) {
                        try {
                            ((Socket) target).close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (socket != null && !socket.isClosed()) {
                        try {
                            socket.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
        }
    }
}
