/*
 * Runs a loop that receives UDP datagrams on the current socket and hands each one to the RTP
 * media handler. The thread starts paused and waits on its own monitor until setSocket installs a
 * socket, clears paused and notifies. shutdown stops it by clearing running, interrupting it and
 * closing the socket, which makes a blocked receive throw. While the provider's receivingPaused
 * flag is set, each pass of the loop calls decodeAndPlay on the playback thread instead of
 * receiving.
 */
package app.net.receiver;

import com.elvalio.itelmobiledialer.signalling.SIPProvider;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.util.Objects;

import app.dns.SocialBypassTransport;

import app.media.AudioPlaybackThread;
import app.media.RtpMediaHandler;

import logging.Logger;

public final class UdpReceiverThread extends Thread {
    /**
     * Incremented once per construction to number the thread names.
     */
    public static int threadCount = 0;
    /**
     * Stays true until the first setSocket. While it is true the loop waits instead of receiving.
     */
    public volatile boolean paused;
    public final AudioPlaybackThread playbackThread;
    public volatile boolean running;
    public DatagramSocket socket;
    public final SIPProvider provider;
    public int packetCount = 0;
    public final RtpMediaHandler packetHandler;

    public UdpReceiverThread(SIPProvider sipProvider, AudioPlaybackThread playbackThread, RtpMediaHandler rtpFrameHandler, DatagramSocket socket) {
        super("ReceiverThread_" + threadCount++);
        this.socket = socket;
        this.provider = sipProvider;
        this.playbackThread = playbackThread;
        this.packetHandler = rtpFrameHandler;
        this.running = true;
        this.paused = true;
        Logger.debug(new Object[0]);
    }

    /**
     * Interrupting ends a pending wait and closing the socket ends a pending receive. With running
     * false, the loop then breaks out.
     */
    public final void shutdown() {
        Logger.debug(new Object[0]);
        this.running = false;
        interrupt();
        DatagramSocket datagramSocket = this.socket;
        if (datagramSocket != null) {
            datagramSocket.close();
        }
    }

    public final void setSocket(DatagramSocket newSocket) {
        boolean trace = SIPProvider.debug;
        DatagramSocket datagramSocket = this.socket;
        // A different existing socket is closed and dropped. Passing the same socket keeps it
        // open.
        if (datagramSocket != null && !datagramSocket.equals(newSocket)) {
            try {
                this.socket.close();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            this.socket = null;
        }
        boolean traceAfterClose = SIPProvider.debug;
        try {
            // A short pause before the new socket is installed. An interrupt during it is ignored.
            sleep(5L);
        } catch (Exception ignored) {
        }
        this.socket = newSocket;
        if (newSocket != null) {
            try {
                // With a 60000 ms timeout, a receive with no traffic throws after a minute. The
                // loop logs that and keeps going while running.
                newSocket.setSoTimeout(60000);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        boolean traceAfterSet = SIPProvider.debug;
        // Clearing paused and then notifying under the monitor wakes the wait in run. packetCount
        // then restarts at zero for the new socket.
        this.paused = false;
        synchronized (this) {
            notify();
        }
        this.packetCount = 0;
    }

    @Override // java.lang.Thread, java.lang.Runnable
    public final void run() {
        this.running = true;
        // The buffer holds 1600 bytes, and DatagramPacket truncates longer datagrams to that size.
        byte[] buf = new byte[1600];
        DatagramPacket pkt = new DatagramPacket(buf, buf.length);
        Logger.verbose(new Object[]{getName()});
        while (this.running) {
            if (this.provider.receivingPaused) {
                Logger.verbose(new Object[0]);
                this.playbackThread.decodeAndPlay();
                continue;
            }
            DatagramSocket current;
            // Wait until setSocket supplies a usable socket. The check runs under the monitor
            // that setSocket notifies, so a notify between check and wait is not lost.
            synchronized (this) {
                // wait has no timeout, so only a notify from setSocket or an interrupt ends it.
                // After waking, the loop goes on to receive even if no socket is set yet.
                if (this.paused || (current = this.socket) == null || current.isClosed()) {
                    try {
                        Logger.verbose(new Object[0]);
                        wait();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        Logger.error(new Object[]{ex.getMessage()});
                    }
                    Logger.verbose(new Object[0]);
                    if (this.provider.receivingPaused) {
                        continue;
                    }
                }
            }
            // setData resets the offset to 0 and the length to the full buffer, because the
            // previous receive shrank the length to that packet's size.
            pkt.setData(buf);
            try {
                // The socket is read into a local because setSocket or shutdown may replace or
                // null the field from another thread.
                DatagramSocket receiveSocket = this.socket;
                if (receiveSocket != null) {
                    receiveSocket.receive(pkt);
                    int length = pkt.getLength();
                    byte lastByte = pkt.getData()[length - 1];
                    this.socket.getLocalPort();
                    Objects.toString(pkt.getSocketAddress());
                    Logger.verbose(new Object[0]);
                    this.packetCount++;
                    SocialBypassTransport.bypassActive = true;
                    this.packetHandler.receive(pkt);
                }
                continue;
            } catch (Exception ex) {
                // While running, any failure, including timeouts and sockets closed by setSocket,
                // is logged and the loop continues. Once shutdown has cleared running, the break
                // below ends the thread.
                if (this.running) {
                    Logger.warn(new Object[0]);
                    continue;
                }
            }
            break;
        }
    }
}
