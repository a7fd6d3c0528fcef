/*
 * Sends outgoing signalling bytes over a TCP socket taken from a one-slot queue, and hands that
 * same socket to receiver threads so replies can be read from it. The constructor picks the
 * receivers by mode: one SocketReceiverSSH in mode 1, four SocketReaderThread in mode 2 and four
 * StreamReceiver in mode 0, plus a ConnectionProvider thread. The three Object fields hold
 * different types in each mode, so every method casts them by the same mode switch. send() peeks
 * the queued socket, attaches it to the receiver picked by index when that receiver's socket is
 * stale, encodes or frames the bytes for the mode, and writes them. If the socket is closed or the
 * write fails, send() drops it from the queue and wakes the ConnectionProvider; reset() forces a
 * fresh attach on the next send, stop() also shuts the threads down, and connect() opens the
 * socket.
 */
package app.sip.transport;

import androidx.appcompat.widget.AppHelpers;

import com.elvalio.itelmobiledialer.protocol.ProtocolInfo;
import com.elvalio.itelmobiledialer.protocol.builder.ByteFrameReader;
import com.elvalio.itelmobiledialer.protocol.builder.SipEncoder;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.signalling.SipSettings;
import com.elvalio.itelmobiledialer.util.ByteArray;
import com.elvalio.itelmobiledialer.util.RandomUtil;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Iterator;
import java.util.concurrent.ArrayBlockingQueue;

import app.transport.SignallingChannel;
import app.transport.SocketReaderThread;
import app.transport.SocketReceiverSSH;
import app.transport.StreamReceiver;
import app.codec.ByteCodec;
import logging.Logger;

public final class SipStreamTransport implements SignallingChannel {

    public final int mode;                        // 0=MQTT, 1=SSH, 2=TCP

    /**
     * Capacity 1, so at most one socket is queued; send() only peeks it and removes it just once
     * it is found closed or a write on it fails, and stop() and reset() close and clear it.
     */
    public final ArrayBlockingQueue pendingSockets = new ArrayBlockingQueue(1);
    public final Object workers;                  // receiver array, or the ConnectionProvider in SSH mode
    public final Object provider;                 // SIPProvider, or the receiver array in SSH mode
    public final Object aux;                      // ConnectionProvider, or the SipEncoder in SSH mode

    /**
     * Channel id that send() writes into the receiver on attach and later compares against it; a
     * mismatch with a receiver's id makes send() reattach the queued socket, and reset() sets it
     * back to 0.
     */
    public volatile int index;
    public volatile boolean running;

    /**
     * Builds and starts every receiver thread before running is set, so the threads are already
     * live once isRunning() reports true.
     */
    public SipStreamTransport(SIPProvider provider, int mode) {
        this.mode = mode;
        switch (mode) {
            case 1:
                this.provider = new SocketReceiverSSH[1];
                SocketReceiverSSH sshReceiver = new SocketReceiverSSH("SIPRecvThreadSSH_0");
                // A receiver starts with no socket, channel id -1 and failed set, so the first
                // send() that finds a queued socket takes the reattach path and hands it over.
                sshReceiver.socket = null;
                sshReceiver.channelId = -1;
                sshReceiver.provider = provider;
                Logger.debug("SIPRecvThreadSSH_0");
                sshReceiver.failed = true;
                sshReceiver.running = true;
                sshReceiver.encoder = new SipEncoder();
                ((SocketReceiverSSH[]) this.provider)[0] = sshReceiver;
                // The thread starts only after being stored in the one-slot array that stop(),
                // reset() and send() read as provider[0].
                sshReceiver.start();
                this.index = 0;
                this.workers = new ConnectionProvider(this, (byte) 0);
                this.running = true;
                this.aux = new SipEncoder();
                break;
            // In mode 2 the receiver array sits in workers and the ConnectionProvider in aux,
            // matching the casts in the default branches of stop(), reset() and send().
            case 2:
                this.workers = new SocketReaderThread[4];
                this.provider = provider;
                // Four receivers get the names SIPRecvThreadTCP_ numbered by AppHelpers.numbered;
                // send() picks one by index % 4.
                for (int i = 0; i < 4; i++) {
                    ((SocketReaderThread[]) this.workers)[i] = new SocketReaderThread((SIPProvider) this.provider, AppHelpers.numbered(i, "SIPRecvThreadTCP_"), null);
                    ((SocketReaderThread[]) this.workers)[i].start();
                }
                this.index = 0;
                this.aux = new ConnectionProvider(this, '\0');
                this.running = true;
                break;
            // Mode 0 path: four StreamReceiver threads set up like the single SSH receiver (no
            // socket, channel id -1, failed), with the provider in provider and the
            // ConnectionProvider in aux.
            default:
                this.workers = new StreamReceiver[4];
                this.provider = provider;
                for (int i = 0; i < 4; i++) {
                    String name = AppHelpers.numbered(i, "SIPRecvThreadMQTT_");
                    StreamReceiver receiver = new StreamReceiver(name);
                    receiver.socket = null;
                    receiver.channelId = -1;
                    receiver.provider = (SIPProvider) this.provider;
                    Logger.debug(name);
                    receiver.failed = true;
                    receiver.running = true;
                    ((StreamReceiver[]) this.workers)[i] = receiver;
                    ((StreamReceiver[]) this.workers)[i].start();
                }
                this.index = 0;
                this.aux = new ConnectionProvider(this);
                this.running = true;
                break;
        }
    }

    /**
     * Stops all traffic: clears running, detaches and wakes each receiver, closes any queued
     * socket and ends the ConnectionProvider thread, which unlike reset() leaves nothing running.
     */
    @Override
    public final void stop() {
        switch (mode) {
            case 1: {
                running = false;
                // The receiver's running flag is cleared first and its socket closed, so a read
                // blocked on that socket fails instead of waiting for more data.
                if (((SocketReceiverSSH[]) provider)[0] != null) {
                    Logger.debug();
                    ((SocketReceiverSSH[]) provider)[0].running = false;
                    Socket current = ((SocketReceiverSSH[]) provider)[0].socket;
                    if (current != null && !current.isClosed()) {
                        try {
                            ((SocketReceiverSSH[]) provider)[0].socket.close();
                        } catch (Exception e) { e.printStackTrace(); }
                        ((SocketReceiverSSH[]) provider)[0].socket = null;
                    }
                    SocketReceiverSSH receiver = ((SocketReceiverSSH[]) provider)[0];
                    // notify() needs the receiver's own monitor, which the synchronized block
                    // holds; it wakes the receiver if it waits on itself, and interrupt() covers a
                    // sleep or other blocking wait.
                    synchronized (receiver) { receiver.notify(); }
                    ((SocketReceiverSSH[]) provider)[0].interrupt();
                    ((SocketReceiverSSH[]) provider)[0].channelId = -1;
                }
                // A socket still waiting in the queue was never closed by a receiver, so it is
                // closed here before the queue is emptied.
                Iterator it = pendingSockets.iterator();
                while (it.hasNext()) {
                    Socket s = (Socket) it.next();
                    if (s != null) {
                        try { s.close(); } catch (Exception e) { e.printStackTrace(); }
                    }
                }
                pendingSockets.clear();
                // In mode 1 the ConnectionProvider lives in workers, not aux, because of the
                // swapped field layout.
                ConnectionProvider cp = (ConnectionProvider) workers;
                cp.running = false;
                cp.interrupt();
                break;
            }
            // Mode 2 leaves each SocketReaderThread's own teardown to shutdown() and only resets
            // its connection id here.
            default: {
                running = false;
                for (int i = 0; i < 4; i++) {
                    if (((SocketReaderThread[]) workers)[i] != null) {
                        ((SocketReaderThread[]) workers)[i].shutdown();
                        ((SocketReaderThread[]) workers)[i].connectionId = -1;
                    }
                }
                Iterator it = pendingSockets.iterator();
                while (it.hasNext()) {
                    Socket s = (Socket) it.next();
                    if (s != null) {
                        try { s.close(); } catch (Exception e) { e.printStackTrace(); }
                    }
                }
                pendingSockets.clear();
                ConnectionProvider cp = (ConnectionProvider) aux;
                cp.running = false;
                cp.interrupt();
                break;
            }
            // Mode 0 repeats the SSH steps for each of the four StreamReceiver slots, skipping
            // null ones.
            case 0: {
                running = false;
                for (int i = 0; i < 4; i++) {
                    if (((StreamReceiver[]) workers)[i] != null) {
                        Logger.debug();
                        StreamReceiver receiver = ((StreamReceiver[]) workers)[i];
                        receiver.running = false;
                        Socket current = receiver.socket;
                        if (current != null && !current.isClosed()) {
                            try { receiver.socket.close(); } catch (Exception e) { e.printStackTrace(); }
                            receiver.socket = null;
                        }
                        receiver = ((StreamReceiver[]) workers)[i];
                        synchronized (receiver) { receiver.notify(); }
                        ((StreamReceiver[]) workers)[i].interrupt();
                        ((StreamReceiver[]) workers)[i].channelId = -1;
                    }
                }
                Iterator it = pendingSockets.iterator();
                while (it.hasNext()) {
                    Socket s = (Socket) it.next();
                    if (s != null) {
                        try { s.close(); } catch (Exception e) { e.printStackTrace(); }
                    }
                }
                pendingSockets.clear();
                ConnectionProvider cp = (ConnectionProvider) aux;
                cp.running = false;
                cp.interrupt();
                break;
            }
        }
    }

    /**
     * Every mode returns the same running flag, which the constructor sets and reset() and stop()
     * clear.
     */
    @Override
    public final boolean isRunning() {
        switch (mode) {
            case 0: return running;
            case 1: return running;
            default: return running;
        }
    }

    /**
     * Drops the current connection but keeps the receiver threads alive, so the channel can
     * reconnect without being rebuilt.
     */
    @Override
    public final void reset() {
        switch (mode) {
            case 1: {
                running = false;
                index = 0;
                ConnectionProvider cp = (ConnectionProvider) workers;
                // The ConnectionProvider is released only when it is both blocked and suspended;
                // both flags are cleared before notify() so it does not suspend again at once.
                if (cp.blocked && cp.suspended) {
                    cp.blocked = false;
                    cp.suspended = false;
                    synchronized (cp) { cp.notify(); }
                }
                // Queued sockets are closed before the queue is cleared, as in stop().
                for (Object s : pendingSockets) { try { ((Socket) s).close(); } catch (Exception e) { e.printStackTrace(); } }
                pendingSockets.clear();
                // With index now 0 and channel id -1, the next send() sees -1 != 0 and reattaches
                // whatever socket is queued by then.
                if (((SocketReceiverSSH[]) provider)[0] != null) {
                    ((SocketReceiverSSH[]) provider)[0].channelId = -1;
                }
                Logger.info(System.currentTimeMillis());
                break;
            }
            default: {
                running = false;
                index = 0;
                ConnectionProvider cp = (ConnectionProvider) aux;
                if (cp.blocked && cp.suspended) {
                    cp.blocked = false;
                    cp.suspended = false;
                    synchronized (cp) { cp.notify(); }
                }
                for (Object s : pendingSockets) { try { ((Socket) s).close(); } catch (Exception e) { e.printStackTrace(); } }
                pendingSockets.clear();
                // Only the connection ids are reset here; the SocketReaderThread sockets stay open
                // until send() calls closeSocket() during a reattach.
                for (int i = 0; i < 4; i++) {
                    if (((SocketReaderThread[]) workers)[i] != null) {
                        ((SocketReaderThread[]) workers)[i].connectionId = -1;
                    }
                }
                Logger.info(System.currentTimeMillis());
                break;
            }
            case 0: {
                running = false;
                index = 0;
                ConnectionProvider cp = (ConnectionProvider) aux;
                if (cp.blocked && cp.suspended) {
                    cp.blocked = false;
                    cp.suspended = false;
                    synchronized (cp) { cp.notify(); }
                }
                for (Object s : pendingSockets) { try { ((Socket) s).close(); } catch (Exception e) { e.printStackTrace(); } }
                pendingSockets.clear();
                for (int i = 0; i < 4; i++) {
                    if (((StreamReceiver[]) workers)[i] != null) {
                        ((StreamReceiver[]) workers)[i].channelId = -1;
                    }
                }
                Logger.info(System.currentTimeMillis());
                break;
            }
        }
    }

    /**
     * Writes one message on the queued socket and throws the IOException from a failed write after
     * removing that socket and waking the ConnectionProvider; with no queued socket nothing is
     * written and it only wakes the ConnectionProvider.
     */
    @Override
    public final void send(ByteArray data) throws IOException {
        switch (mode) {
            case 1: {
                System.currentTimeMillis();
                // peek() leaves the socket queued, so the same connection carries every later send
                // until it is removed.
                Socket head = (Socket) pendingSockets.peek();
                int currentIndex = index;
                // There is only one SSH receiver, so index % 1 is always slot 0.
                int i = currentIndex % 1;
                Socket current;
                // Reattach when a socket is queued and the receiver has failed, has no socket, has
                // a closed one, or holds an id other than index while the queued socket is open;
                // for example after reset() the id is -1 and index is 0.
                if (((SocketReceiverSSH[]) provider)[i] != null && head != null
                        && (((SocketReceiverSSH[]) provider)[i].failed
                            || (current = ((SocketReceiverSSH[]) provider)[i].socket) == null
                            || current.isClosed()
                            || (((SocketReceiverSSH[]) provider)[i].channelId != currentIndex && !head.isClosed()))) {
                    try {
                        SocketReceiverSSH cr = ((SocketReceiverSSH[]) provider)[i];
                        Logger.debug();
                        cr.failed = true;
                        Socket old = cr.socket;
                        if (old != null && !old.isClosed()) {
                            try { cr.socket.close(); } catch (Exception e) { e.printStackTrace(); }
                            cr.socket = null;
                        }
                        ((SocketReceiverSSH[]) provider)[i].attachSocket(head, currentIndex);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // The reattach above only reroutes reading; whether the message is written depends
                // on the queued socket alone.
                if (head != null) {
                    if (head.isClosed()) {
                        pendingSockets.remove(head);
                        ((ConnectionProvider) workers).wake();
                    } else {
                        ConnectionProvider cp = (ConnectionProvider) workers;
                        ArrayBlockingQueue q = pendingSockets;
                        try {
                            // The SSH encoder works in place on data.arr and returns the new
                            // length, and this runs before the closed check, so the buffer is
                            // already encoded if the socket turns out closed.
                            data.length = ((SipEncoder) aux).encode(data.arr, data.offset, data.length);
                            if (!head.isClosed()) {
                                OutputStream os = head.getOutputStream();
                                os.write(data.arr, data.offset, data.length);
                                os.flush();
                            } else {
                                try { q.remove(head); } catch (Exception ignored) {}
                                cp.wake();
                            }
                        } catch (Exception e) {
                            try { q.remove(head); } catch (Exception ignored) {}
                            cp.wake();
                            throw e;
                        }
                    }
                } else {
                    ((ConnectionProvider) workers).wake();
                }
                break;
            }
            default: {
                System.currentTimeMillis();
                Socket head = (Socket) pendingSockets.peek();
                int currentIndex = index;
                // Picks one of four TCP receivers by index; for example index 6 gives slot 2.
                int i = currentIndex % 4;
                Socket current;
                // Same staleness rules as the SSH branch, but here the old socket is closed
                // through closeSocket() before setSocket() hands over the queued one.
                if (((SocketReaderThread[]) workers)[i] != null && head != null
                        && (((SocketReaderThread[]) workers)[i].socketClosed
                            || (current = ((SocketReaderThread[]) workers)[i].socket) == null
                            || current.isClosed()
                            || (((SocketReaderThread[]) workers)[i].connectionId != currentIndex && !head.isClosed()))) {
                    try {
                        ((SocketReaderThread[]) workers)[i].closeSocket();
                        ((SocketReaderThread[]) workers)[i].setSocket(head, currentIndex);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (head != null) {
                    if (head.isClosed()) {
                        pendingSockets.remove(head);
                        ((ConnectionProvider) aux).wake();
                    } else {
                        ConnectionProvider cp = (ConnectionProvider) aux;
                        ArrayBlockingQueue q = pendingSockets;
                        try {
                            // Under signalling extension "504" the bytes are framed in place by
                            // ByteFrameReader.frame, which returns the new length; every other
                            // extension gets the header and length prefix built below.
                            if (SipSettings.getInstance().getCurrentSignalingExtension().equals("504")) {
                                Logger.debug(data.length);
                                data.length = ByteFrameReader.frame(data.arr, data.length);
                                Logger.debug(data.length);
                            } else {
                                // The prefix is H bytes of header, where H is getHeaderLength(),
                                // then two length bytes; for example H = 4, a 3-byte built header
                                // and a 300-byte payload give header bytes 0 to 2, a random byte
                                // 3, byte 4 = 300 >> 8 = 1, byte 5 = 300 & 0xFF = 44, six bytes in
                                // all.
                                ByteArray hdr = new ByteArray(SipSettings.getInstance().getHeaderLength() + 2);
                                byte[] headerBytes = SIPProvider.buildHeader();
                                if (SipSettings.getInstance().getHeaderLength() > 0) {
                                    System.arraycopy(headerBytes, 0, hdr.arr, 0,
                                            headerBytes.length > SipSettings.getInstance().getHeaderLength()
                                                    ? SipSettings.getInstance().getHeaderLength()
                                                    : headerBytes.length);
                                    // Pads with random bytes only when the built header is shorter
                                    // than H; a longer header is cut to H bytes by the copy above
                                    // and the loop does not run.
                                    for (int k = headerBytes.length; k < SipSettings.getInstance().getHeaderLength(); k++) {
                                        hdr.arr[k] = (byte) (RandomUtil.nextInt() & 0xFF);
                                    }
                                }
                                // The payload length goes in big-endian order right after the
                                // header; with H = 0 the prefix is just these two bytes.
                                hdr.arr[SipSettings.getInstance().getHeaderLength()]     = (byte) ((data.length >> 8) & 0xFF);
                                hdr.arr[SipSettings.getInstance().getHeaderLength() + 1] = (byte) (data.length & 0xFF);
                                hdr.length = SipSettings.getInstance().getHeaderLength() + 2;
                                data.prepend(hdr);
                            }
                            // The socket is checked again because it can close while the frame is
                            // built; in that case it is dropped and the ConnectionProvider woken
                            // instead of writing.
                            if (!head.isClosed()) {
                                OutputStream os = head.getOutputStream();
                                os.write(data.arr, data.offset, data.length);
                                os.flush();
                            } else {
                                try { q.remove(head); } catch (Exception ignored) {}
                                cp.wake();
                            }
                        } catch (Exception e) {
                            try { q.remove(head); } catch (Exception ignored) {}
                            cp.wake();
                            throw e;
                        }
                    }
                } else {
                    ((ConnectionProvider) aux).wake();
                }
                break;
            }
            case 0: {
                System.currentTimeMillis();
                Socket head = (Socket) pendingSockets.peek();
                int currentIndex = index;
                int i = currentIndex % 4;
                Socket current;
                // Mode 0 uses the same staleness rules as the SSH branch, picking one of four
                // StreamReceiver slots by index % 4.
                if (((StreamReceiver[]) workers)[i] != null && head != null
                        && (((StreamReceiver[]) workers)[i].failed
                            || (current = ((StreamReceiver[]) workers)[i].socket) == null
                            || current.isClosed()
                            || (((StreamReceiver[]) workers)[i].channelId != currentIndex && !head.isClosed()))) {
                    try {
                        StreamReceiver cr = ((StreamReceiver[]) workers)[i];
                        Logger.debug();
                        cr.failed = true;
                        Socket old = cr.socket;
                        if (old != null && !old.isClosed()) {
                            try { cr.socket.close(); } catch (Exception e) { e.printStackTrace(); }
                            cr.socket = null;
                        }
                        ((StreamReceiver[]) workers)[i].attachSocket(head, currentIndex);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (head != null) {
                    if (head.isClosed()) {
                        pendingSockets.remove(head);
                        ((ConnectionProvider) aux).wake();
                    } else {
                        ConnectionProvider cp = (ConnectionProvider) aux;
                        ArrayBlockingQueue q = pendingSockets;
                        try {
                            if (!head.isClosed()) {
                                // Unlike the SSH branch, mode 0 encodes only after confirming the
                                // socket is open, so a closed socket leaves data untouched;
                                // ByteCodec.encode returns the new length.
                                data.length = ByteCodec.encode(data);
                                OutputStream os = head.getOutputStream();
                                os.write(data.arr, data.offset, data.length);
                                os.flush();
                            } else {
                                try { q.remove(head); } catch (Exception ignored) {}
                                cp.wake();
                            }
                        } catch (Exception e) {
                            try { q.remove(head); } catch (Exception ignored) {}
                            cp.wake();
                            throw e;
                        }
                    }
                } else {
                    ((ConnectionProvider) aux).wake();
                }
                break;
            }
        }
    }

    /**
     * Opens a fresh TCP connection to the signalling server and stores the chosen address in the
     * static SIPProvider.serverAddress, which other code reading that field will see.
     */
    @Override
    public Socket connect() throws IOException {
        // Extension "504" takes the first entry of the current protocol's address list; otherwise
        // the switch IP is used with a port offset from SWITCH_PORT.
        if (AppHelpers.isSignalingExtension("504")) {
            SIPProvider.serverAddress = ProtocolInfo.getSocketAddress(
                    (String) SipSettings.getInstance().getCurrentSignalingProtocol().getAddressList().get(0));
        } else if (SipSettings.getInstance().useXorEncoding) {
            SIPProvider.serverAddress = new InetSocketAddress(
                    SipSettings.getInstance().SWITCH_IP.toString(), SipSettings.getInstance().SWITCH_PORT + 22);
        } else {
            SIPProvider.serverAddress = new InetSocketAddress(
                    SipSettings.getInstance().SWITCH_IP.toString(), SipSettings.getInstance().SWITCH_PORT + 1);
        }
        Socket socket = new Socket();
        // Blocks for up to 2000 ms and throws an IOException (a SocketTimeoutException on timeout)
        // if the server cannot be reached.
        socket.connect(SIPProvider.serverAddress, 2000);
        // TCP_NODELAY turns off Nagle's algorithm, so each small frame goes out at once instead of
        // being held back to join later data.
        if (!socket.getTcpNoDelay()) socket.setTcpNoDelay(true);
        return socket;
    }
}
