package app.transport;

import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.util.AppUtil;
import com.elvalio.itelmobiledialer.util.ByteArray;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketException;
import java.net.SocketTimeoutException;

/**
 * Each datagram of up to 2000 bytes is decoded and handed to the provider's StunConnector. The 30 s timeout
 * makes the loop re-check running and SIPProvider.active at least that often.
 */
public final class DatagramReaderThread extends Thread {
    public final SIPProvider provider;
    public volatile DatagramSocket socket = null;
    public volatile boolean running;
    public final Object lock = new Object();
    public volatile boolean socketPaused;

    public DatagramReaderThread(SIPProvider provider, String name, DatagramSocket socket) {
        super(name);
        this.provider = provider;
        this.socket = socket;
        try {
            this.socket.setSoTimeout(30000);
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.socketPaused = false;
        this.running = true;
    }

    /**
     * Closing the old socket makes a blocked receive fail. run waits on this, so that notify wakes
     * it, and lock is notified for any waiter on it.
     */
    public final void setSocket(DatagramSocket socket) {
        if (this.socket != null) {
            try {
                this.socket.close();
            } catch (Exception e) {
            }
            this.socket = null;
        }
        try {
            Thread.sleep(5);
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.socket = socket;
        try {
            this.socket.setSoTimeout(30000);
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.socketPaused = false;

        synchronized (this) {
            this.notify();
        }

        synchronized (lock) {
            lock.notify();
        }
    }

    @Override
    public final void run() {
        ByteArray buffer = new ByteArray(2000);
        DatagramPacket packet = new DatagramPacket(buffer.arr, 2000);
        while (SIPProvider.active && this.running) {
            buffer.reset();
            try {
                synchronized (this) {
                    // setSocket notifies under this monitor after the swap, so the check and the wait see it or its notify.
                    if (this.socketPaused || this.socket == null || this.socket.isClosed()) {
                        this.wait();
                    }
                }

                // receive shrinks the packet length to the last datagram. Without this reset, a
                // longer datagram would be cut short.
                packet.setLength(2000);
                socket.receive(packet);
                buffer.length = packet.getLength();
                buffer.length = AppUtil.decode(buffer.arr, buffer.offset, buffer.length);

                provider.stunConnector.parseStunResponse(buffer.arr, buffer.length, 2, "Base64 " + packet.getSocketAddress().toString());
            } catch (SocketTimeoutException e) {
                // no datagram within the timeout; keep polling
            } catch (InterruptedException e) {
            } catch (SocketException e) {
                // the socket closed by setSocket or at the end of the lookup
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
