/*
 * Runs a reader thread over a plain Socket. attachSocket closes any open previous socket, installs
 * the new one, clears stalled and notifies the thread, all under this object's monitor. run sleeps
 * 200 ms, then loops while SIPProvider.active and running, waiting on that monitor while stalled
 * or without an open socket. Each pass reads one message with encoder.readMessage into a reused
 * 2000-byte buffer, applies decodeMessage when the STUN header length is positive, and calls
 * processMessage for positive lengths. Timeouts retry; other exceptions set stalled, so the reader
 * waits for the next attach.
 */
package app.transport;

import com.elvalio.itelmobiledialer.protocol.builder.SipEncoder;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.signalling.StunConnector;
import com.elvalio.itelmobiledialer.util.ByteArray;

import java.net.Socket;
import java.net.SocketTimeoutException;

import logging.LoggerHolder;

public final class SocketReceiver extends Thread {
    public volatile boolean running;
    public int channelId;
    public volatile boolean stalled;
    public Socket socket;
    public SipEncoder encoder;
    public SIPProvider provider;

    public SocketReceiver(String name) {
        super(name);
    }

    /**
     * Holds the same monitor that run uses for its stalled check, so the swap and the notify
     * happen as one step for the reader.
     */
    public final void attachSocket(Socket socket, int channelId) {
        synchronized (this) {
            LoggerHolder.logger.debug(channelId);
            if (SIPProvider.debug) {
            }
            // An already closed socket is simply replaced without another close call.
            if (this.socket != null && !this.socket.isClosed()) {
                try {
                    this.socket.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                this.socket = null;
            }
            if (SIPProvider.debug) {
            }
            try {
                // The 5 ms sleep keeps the monitor held, so run cannot re-check state until the
                // new socket is stored.
                sleep(5);
            } catch (Exception e) {
            }

            this.socket = socket;
            if (SIPProvider.debug) {
            }
            this.channelId = channelId;
            stalled = false;
            // Re-entering the monitor already held is allowed in Java; notify wakes a reader
            // waiting in run.
            synchronized (this) {
                notify();
            }
            LoggerHolder.logger.debug();
        }
    }

    @Override
    public final void run() {
        ByteArray message = new ByteArray(2000);
        try {
            // Waits 200 ms before the first pass; an interrupt here only cuts the delay short.
            sleep(200);
        } catch (InterruptedException e1) {
            e1.printStackTrace();
        }
        while (SIPProvider.active && running) {
            message.reset();
            try {

                synchronized (this) {
                    // Checked under the monitor that attachSocket holds, so its notify cannot fall between the check and the wait.
                    if (stalled || socket == null || socket.isClosed()) {
                        LoggerHolder.logger.info();
                        wait();
                    }
                }

                LoggerHolder.logger.info();

                message.reset();
                // Reads from whatever socket is current after the wait; the encoder returns the
                // number of bytes it placed in message.arr starting at message.offset.
                message.length = encoder.readMessage(socket.getInputStream(), message.arr, message.offset);
                if (SIPProvider.debug) {
                }

                if (StunConnector.getStunInfo().getHeaderLength() > 0) {
                    provider.decodeMessage(message);
                }
                // Empty reads are skipped by processMessage, though decodeMessage above still sees
                // them.
                if (message.length > 0) {
                    provider.processMessage(message);
                }
            } catch(SocketTimeoutException e){
                if (SIPProvider.debug) {
                }
            } catch (ArrayIndexOutOfBoundsException e) {
                // An overrun of the 2000-byte buffer stalls the reader until attachSocket installs
                // a socket.
                stalled = true;
                if (SIPProvider.debug) {
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any other failure, including a socket closed by attachSocket, stalls the reader
                // the same way.
                stalled = true;
                if (SIPProvider.debug) {
                }
            }

        }
        LoggerHolder.logger.error();
    }
}
