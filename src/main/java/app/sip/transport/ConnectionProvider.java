/*
 * Runs a background thread that keeps a transport supplied with ready connections. Each
 * constructor fixes a mode, names the thread, links a provider and starts the thread. In run, the
 * mode picks a loop that repeats while running holds. Each pass waits on this object's monitor
 * while blocked or suspended is set, and in several modes also while the provider's queue is full.
 * It then opens one socket or client and puts it on that provider's blocking queue. wake() clears
 * suspended and notifies the monitor; blocked and running are public volatile fields that the
 * owner sets directly.
 */
package app.sip.transport;

import com.elvalio.itelmobiledialer.protocol.ProtocolInfo;
import com.elvalio.itelmobiledialer.protocol.builder.SipEncoder;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.signalling.StunConnector;
import com.elvalio.itelmobiledialer.util.AppUtil;

import app.codec.ByteCodec;
import logging.Logger;
import app.socket.HandshakeClient;
import app.socket.ProtocolSocket;
import app.socket.TcpClient;
import app.transport.SignallingChannel;

import java.net.DatagramSocket;
import java.net.Socket;

public final class ConnectionProvider extends Thread {

    // Selects which kind of connection this thread keeps ready for its provider.
    public final int mode;
    /**
     * This is the transport being fed. run casts it to the concrete type its mode expects, so the
     * mode and the provider's type must come from the same constructor.
     */
    public final SignallingChannel provider;
    /**
     * Starts true and is cleared by wake(). While it is true, each pass waits on the monitor
     * before its connection attempt.
     */
    public volatile boolean suspended;
    /**
     * Checked at the top of each pass. run returns once a pass sees it false; a thread parked in
     * wait must also be notified before it can see the change.
     */
    public volatile boolean running;
    /**
     * Starts true. Nothing in this class clears it, so the owner must set it false for the loop to
     * make attempts without waiting.
     */
    public volatile boolean blocked;

    /**
     * Mode 8 has no case of its own in run or wake, so both take their default branch; in run that
     * branch fills the UdpSender's socket queue with datagram sockets.
     */
    public ConnectionProvider(final UdpSender udpSender) {
        super("UDPSocketProvider");
        this.mode = 8;
        this.suspended = true;
        this.running = true;
        this.blocked = true;
        this.provider = udpSender;
        // start() comes after every field is assigned, so run sees the final mode and provider.
        // The thread parks at once, because blocked and suspended both start true.
        this.start();
        if (SIPProvider.debug) {
        }
    }

    /**
     * Mode 0 queues TCP sockets that pass ByteCodec.isValid onto the SipStreamTransport's
     * pendingSockets, with no check on queue capacity.
     */
    public ConnectionProvider(final SipStreamTransport sipStreamTransport) {
        super("TCPSocketProvider");
        this.mode = 0;
        this.suspended = true;
        this.running = true;
        this.blocked = true;
        this.provider = sipStreamTransport;
        this.start();
        if (SIPProvider.debug) {
        }
    }

    /**
     * Mode 1 queues HandshakeClient connections from SipTransport.openSwitchSocket onto the
     * SipTransport queue.
     */
    public ConnectionProvider(final SipTransport sipTransport) {
        super("RTMPSocketProvider");
        this.mode = 1;
        this.suspended = true;
        this.running = true;
        this.blocked = true;
        this.provider = sipTransport;
        this.start();
        if (SIPProvider.debug) {
        }
    }

    /**
     * Mode 2 queues fresh DatagramSockets onto the UdpTransport socketQueue, but only while the
     * stun info's enableSocialBypass equals 1.
     */
    public ConnectionProvider(final UdpTransport udpTransport) {
        super("UDPSocketProvider");
        this.mode = 2;
        this.suspended = true;
        this.running = true;
        this.blocked = true;
        this.provider = udpTransport;
        this.start();
        if (SIPProvider.debug) {
        }
    }

    /**
     * The byte argument is never read; it only selects this overload, which sets mode 3:
     * ProtocolSocket connections from SipTransport.openTcpSocket for the SipTransport queue.
     */
    public ConnectionProvider(final SipTransport sipTransport, final byte b) {
        super("RTMPSocketProvider");
        this.mode = 3;
        this.suspended = true;
        this.running = true;
        this.blocked = true;
        this.provider = sipTransport;
        this.start();
        if (SIPProvider.debug) {
        }
    }

    /**
     * The byte argument only selects this overload and sets mode 4: TCP sockets configured through
     * the transport's SipEncoder and queued on pendingSockets.
     */
    public ConnectionProvider(final SipStreamTransport sipStreamTransport, final byte b) {
        super("TCPSocketProvider");
        this.mode = 4;
        this.suspended = true;
        this.running = true;
        this.blocked = true;
        this.provider = sipStreamTransport;
        this.start();
        if (SIPProvider.debug) {
        }
    }

    /**
     * The char argument only selects this overload and sets mode 5: TcpClient connections that
     * must pass a request and reply exchange before they reach the SipTransport queue.
     */
    public ConnectionProvider(final SipTransport sipTransport, final char c) {
        super("TCPSocketProvider");
        this.mode = 5;
        this.suspended = true;
        this.running = true;
        this.blocked = true;
        this.provider = sipTransport;
        this.start();
        if (SIPProvider.debug) {
        }
    }

    /**
     * The char argument only selects this overload and sets mode 6: sockets from the transport's
     * own connect() method, queued on pendingSockets without a capacity check.
     */
    public ConnectionProvider(final SipStreamTransport sipStreamTransport, final char c) {
        super("UDPSocketProvider");
        this.mode = 6;
        this.suspended = true;
        this.running = true;
        this.blocked = true;
        this.provider = sipStreamTransport;
        this.start();
        if (SIPProvider.debug) {
        }
    }

    /**
     * Mode 7 queues sockets from TcpSender.openSocket(false). Besides the flags, it waits while
     * SignallingState has no provider or AppUtil reports a restriction.
     */
    public ConnectionProvider(final TcpSender tcpSender) {
        super("TCPSigSocketProvider");
        this.mode = 7;
        this.suspended = true;
        this.running = true;
        this.blocked = true;
        this.provider = tcpSender;
        this.start();
        if (SIPProvider.debug) {
        }
    }

    /**
     * Every case, default included, does the same thing: it clears suspended, then calls notify
     * while holding the monitor, so the thread parked in run's wait resumes. suspended is volatile
     * and written before the lock is taken. run re-reads it under that same lock, so the woken
     * pass sees it false. Calling wake on a thread that is not waiting only clears the flag; the
     * notify is lost, but the next pass will not wait for suspended.
     */
    public final void wake() {
        switch (this.mode) {
            case 3:
                if (SIPProvider.debug) {
                }
                this.suspended = false;
                synchronized (this) {
                    this.notify();
                    return;
                }
            case 4:
                if (SIPProvider.debug) {
                }
                this.suspended = false;
                synchronized (this) {
                    this.notify();
                    return;
                }
            case 5:
                if (SIPProvider.debug) {
                }
                this.suspended = false;
                synchronized (this) {
                    this.notify();
                    return;
                }
            case 0:
                if (SIPProvider.debug) {
                }
                this.suspended = false;
                synchronized (this) {
                    this.notify();
                    return;
                }
            case 1:
                if (SIPProvider.debug) {
                }
                this.suspended = false;
                synchronized (this) {
                    this.notify();
                    return;
                }
            case 2:
                if (SIPProvider.debug) {
                }
                this.suspended = false;
                synchronized (this) {
                    this.notify();
                    return;
                }
            case 7:
                if (SIPProvider.debug) {
                }
                this.suspended = false;
                synchronized (this) {
                    this.notify();
                    return;
                }
            case 6:
                if (SIPProvider.debug) {
                }
                this.suspended = false;
                synchronized (this) {
                    this.notify();
                    return;
                }
            default:
                if (SIPProvider.debug) {
                }
                this.suspended = false;
                synchronized (this) {
                    this.notify();
                    return;
                }
        }
    }

    @Override
    public final void run() {
        // The constructors set running, so clearing it before the thread reaches its loop stops
        // it. The wait is guarded by if, not while, and checked under the monitor that wake()
        // notifies: after any notify the loop makes one connection attempt even if blocked or
        // suspended is still set, then checks again.
        switch (this.mode) {
            // Mode 3 also waits while the SipTransport queue has no remaining capacity. Each pass
            // asks SipTransport.openTcpSocket for one ProtocolSocket and queues it only if its
            // socket is connected.
            case 3:
                for (; this.running; ) {
                    synchronized (this) {
                        if (this.blocked || this.suspended || ((SipTransport) this.provider).queue.remainingCapacity() == 0) {
                            try {
                                if (SIPProvider.debug) {
                                }
                                this.wait();
                            } catch (InterruptedException ex) {
                                if (SIPProvider.debug) {
                                }
                                // An interrupt is only printed, and the pass goes on to its
                                // connection attempt. Interrupting therefore does not stop this
                                // thread; only clearing running ends the loop.
                                ex.printStackTrace();
                            }
                        }
                    }

                    try {
                        if (SIPProvider.debug) {
                        }
                        System.currentTimeMillis();
                        // If the queue filled up after the capacity check under the lock, the put
                        // below blocks this thread until a consumer takes an entry.
                        final ProtocolSocket tcpSocket = SipTransport.openTcpSocket();
                        if (tcpSocket.socket.isConnected()) {
                            ((SipTransport) this.provider).queue.put(tcpSocket);
                            continue;
                        }
                        continue;
                    } catch (Exception ex) {
                        if (SIPProvider.debug) {
                        }
                        // A failed attempt is printed and the loop starts its next pass straight
                        // away. There is no delay unless the wait condition holds, so a down
                        // server is retried as fast as connects fail.
                        ex.printStackTrace();
                        continue;
                    }
                }
                return;
            // Mode 4 waits on the capacity of the SipStreamTransport's pendingSockets, then builds
            // a plain TCP socket each pass.
            case 4:
                for (; this.running; ) {
                    synchronized (this) {
                        if (this.blocked || this.suspended || ((SipStreamTransport) this.provider).pendingSockets.remainingCapacity() == 0) {
                            try {
                                if (SIPProvider.debug) {
                                }
                                this.wait();
                            } catch (InterruptedException ex) {
                                if (SIPProvider.debug) {
                                }
                                ex.printStackTrace();
                            }
                        }
                    }

                    try {
                        if (SIPProvider.debug) {
                        }
                        System.currentTimeMillis();
                        // The shared static SIPProvider.serverAddress is re-resolved on each pass
                        // from the first address of the current signalling protocol. Mode 5
                        // connects to this value without resolving it, so it depends on this mode
                        // or mode 0 having set it.
                        SIPProvider.serverAddress = ProtocolInfo.getSocketAddress((String) StunConnector.getStunInfo().getCurrentSignalingProtocol().getAddressList().get(0));
                        final Socket socket = new Socket();
                        // The connect timeout is 60000 ms, one minute, so an unreachable server
                        // holds this thread in connect for up to a minute per pass; mode 0 uses
                        // 2000 ms.
                        socket.connect(SIPProvider.serverAddress, 60000);
                        // Disabling Nagle's algorithm sends small signalling writes at once
                        // instead of holding them for coalescing.
                        if (!socket.getTcpNoDelay()) {
                            socket.setTcpNoDelay(true);
                        }
                        // The socket is configured through the provider's aux, cast to SipEncoder,
                        // before it is queued. Any socket a consumer takes from pendingSockets has
                        // therefore already been configured.
                        if (socket.isConnected()) {
                            ((SipEncoder) ((SipStreamTransport) this.provider).aux).configure(socket);
                            ((SipStreamTransport) this.provider).pendingSockets.put(socket);
                        }
                        continue;
                    } catch (Exception ex) {
                        if (SIPProvider.debug) {
                        }
                        ex.printStackTrace();
                        continue;
                    }
                }
                return;
            // Mode 5 waits on the SipTransport queue's capacity like modes 1 and 3, but proves
            // each connection with a round trip before queueing it.
            case 5:
                for (; this.running; ) {
                    synchronized (this) {
                        if (this.blocked || this.suspended || ((SipTransport) this.provider).queue.remainingCapacity() == 0) {
                            try {
                                if (SIPProvider.debug) {
                                }
                                this.wait();
                            } catch (InterruptedException ex) {
                                if (SIPProvider.debug) {
                                }
                                ex.printStackTrace();
                            }
                        }
                    }

                    try {
                        if (SIPProvider.debug) {
                        }
                        System.currentTimeMillis();
                        final TcpClient tcpClient = new TcpClient();
                        // The target is whatever SIPProvider.serverAddress last held, as set by
                        // mode 0 or 4; a null address makes connect throw, and the pass is printed
                        // and retried.
                        tcpClient.connect(SIPProvider.serverAddress, 60000);
                        tcpClient.socket.setTcpNoDelay(true);
                        if (tcpClient.socket.isConnected()) {
                            // The first entry of duSignallingDomain is logged and then sent as the
                            // probe, so the log shows which domain each probe used.
                            final Object[] args = {StunConnector.getStunInfo().duSignallingDomain.get(0)};
                            Logger.logArgs(args);
                            // Only a client that got a reply and a positive result is queued; any
                            // other connected client is closed.
                            final int result = tcpClient.sendAndReceive(StunConnector.getStunInfo().duSignallingDomain.get(0));
                            if (tcpClient.received && result > 0) {
                                Logger.logSuccess();
                                ((SipTransport) this.provider).queue.put(tcpClient);
                            } else {
                                Logger.logFailure();
                                tcpClient.close();
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                return;
            // Mode 0 has no capacity check. When pendingSockets is full, put blocks this thread
            // while it holds one open, validated socket until a slot frees.
            case 0:
                for (; this.running; ) {
                    synchronized (this) {
                        if (this.blocked || this.suspended) {
                            try {
                                if (SIPProvider.debug) {
                                }
                                this.wait();
                            } catch (InterruptedException ex) {
                                if (SIPProvider.debug) {
                                }
                                ex.printStackTrace();
                            }
                        }
                    }

                    try {
                        if (SIPProvider.debug) {
                        }
                        System.currentTimeMillis();
                        SIPProvider.serverAddress = ProtocolInfo.getSocketAddress((String) StunConnector.getStunInfo().getCurrentSignalingProtocol().getAddressList().get(0));
                        final Socket socket = new Socket();
                        // A 2000 ms timeout keeps a stalled connect short; on timeout connect
                        // throws and the next pass tries again.
                        socket.connect(SIPProvider.serverAddress, 2000);
                        if (!socket.getTcpNoDelay()) {
                            socket.setTcpNoDelay(true);
                        }
                        // The socket must also pass ByteCodec.isValid to be queued; one that fails
                        // is closed.
                        if (socket.isConnected() && ByteCodec.isValid(socket)) {
                            ((SipStreamTransport) this.provider).pendingSockets.put(socket);
                        } else {
                            // A socket that connected but failed validation is closed here, so no
                            // failed connection stays open.
                            socket.close();
                        }
                        continue;
                    } catch (Exception ex) {
                        if (SIPProvider.debug) {
                        }
                        ex.printStackTrace();
                        continue;
                    }
                }
                return;
            // Mode 1 waits on the SipTransport queue's capacity, and each pass queues the
            // HandshakeClient from SipTransport.openSwitchSocket if its socket is connected.
            case 1:
                for (; this.running; ) {
                    synchronized (this) {
                        if (this.blocked || this.suspended || ((SipTransport) this.provider).queue.remainingCapacity() == 0) {
                            try {
                                if (SIPProvider.debug) {
                                }
                                this.wait();
                            } catch (InterruptedException ex) {
                                if (SIPProvider.debug) {
                                }
                                ex.printStackTrace();
                            }
                        }
                    }

                    try {
                        if (SIPProvider.debug) {
                        }
                        System.currentTimeMillis();
                        final HandshakeClient switchSocket = SipTransport.openSwitchSocket();
                        if (switchSocket.socket.isConnected()) {
                            ((SipTransport) this.provider).queue.put(switchSocket);
                            continue;
                        }
                        continue;
                    } catch (Exception ex) {
                        if (SIPProvider.debug) {
                        }
                        ex.printStackTrace();
                        continue;
                    }
                }
                return;
            // Mode 2 waits on the UdpTransport socketQueue's capacity, then adds one new datagram
            // socket per pass.
            case 2:
                for (; this.running; ) {
                    synchronized (this) {
                        if (this.blocked || this.suspended || ((UdpTransport) this.provider).socketQueue.remainingCapacity() == 0) {
                            try {
                                if (SIPProvider.debug) {
                                }
                                this.wait();
                            } catch (InterruptedException ex) {
                                if (SIPProvider.debug) {
                                }
                                ex.printStackTrace();
                            }
                        }
                    }

                    try {
                        if (SIPProvider.debug) {
                        }
                        // When enableSocialBypass is not 1, the pass ends before any socket is
                        // made. Nothing then waits unless blocked, suspended or a full queue says
                        // so, so the loop keeps re-reading this value until it becomes 1.
                        if (StunConnector.getStunInfo().enableSocialBypass != 1) {
                            continue;
                        }
                        System.currentTimeMillis();
                        // The no-argument DatagramSocket is bound to any free local port and is
                        // not connected, so a consumer can send it to any destination.
                        final DatagramSocket datagramSocket = new DatagramSocket();
                        ((UdpTransport) this.provider).socketQueue.put(datagramSocket);
                    } catch (Exception ex) {
                        if (SIPProvider.debug) {
                        }
                        ex.printStackTrace();
                    }
                }
                return;
            case 7:
                for (; this.running; ) {
                    // This mode also waits while SignallingState.hasProvider() is false or AppUtil.isRestricted() is
                    // true.
                    synchronized (this) {
                        if (this.blocked || this.suspended || !android.support.v4.media.session.SignallingState.hasProvider() || AppUtil.isRestricted()) {
                            try {
                                if (SIPProvider.debug) {
                                }
                                this.wait();
                            } catch (InterruptedException ex) {
                                if (SIPProvider.debug) {
                                }
                                ex.printStackTrace();
                            }
                        }
                    }

                    try {
                        if (SIPProvider.debug) {
                        }
                        System.currentTimeMillis();
                        // Mode 7 has no capacity check. Once TcpSender.socketQueue is full, put
                        // blocks this thread while it holds the connected socket.
                        final Socket openSocket = TcpSender.openSocket(false);
                        if (openSocket.isConnected()) {
                            ((TcpSender) this.provider).socketQueue.put(openSocket);
                            continue;
                        }
                        continue;
                    } catch (Exception ex) {
                        if (SIPProvider.debug) {
                        }
                        ex.printStackTrace();
                        continue;
                    }
                }
                return;
            // Mode 6 leaves socket creation to the SipStreamTransport's connect() and, like mode
            // 0, waits only on blocked and suspended, not on queue capacity.
            case 6:
                for (; this.running; ) {
                    synchronized (this) {
                        if (this.blocked || this.suspended) {
                            try {
                                if (SIPProvider.debug) {
                                }
                                this.wait();
                            } catch (InterruptedException ex) {
                                if (SIPProvider.debug) {
                                }
                                ex.printStackTrace();
                            }
                        }
                    }

                    try {
                        if (SIPProvider.debug) {
                        }
                        System.currentTimeMillis();
                        final Socket socket = ((SipStreamTransport) this.provider).connect();
                        if (socket.isConnected()) {
                            ((SipStreamTransport) this.provider).pendingSockets.put(socket);
                            continue;
                        }
                        continue;
                    } catch (Exception ex) {
                        if (SIPProvider.debug) {
                        }
                        ex.printStackTrace();
                        continue;
                    }
                }
                return;
            // Reached for mode 8 from the UdpSender constructor. Besides the flags, it waits while
            // the sender's socketQueue is full or AppUtil.isRestricted() returns true.
            default:
                for (; this.running; ) {
                    synchronized (this) {
                        if (this.blocked || this.suspended || ((UdpSender) this.provider).socketQueue.remainingCapacity() == 0 || AppUtil.isRestricted()) {
                            try {
                                if (SIPProvider.debug) {
                                }
                                this.wait();
                            } catch (InterruptedException ex) {
                                if (SIPProvider.debug) {
                                }
                                ex.printStackTrace();
                            }
                        }
                    }

                    try {
                        if (SIPProvider.debug) {
                        }
                        System.currentTimeMillis();
                        // One unconnected DatagramSocket is bound and queued per pass. Creation
                        // failures are printed, and the loop goes on to its next pass.
                        final DatagramSocket datagramSocket = new DatagramSocket();
                        ((UdpSender) this.provider).socketQueue.put(datagramSocket);
                    } catch (Exception ex) {
                        if (SIPProvider.debug) {
                        }
                        ex.printStackTrace();
                    }
                }
                return;
        }
    }
}
