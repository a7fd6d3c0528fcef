/*
 * Reads framed messages from a plain Socket on its own thread and passes each one to the
 * SIPProvider. setSocket swaps in a socket and notifies run, closeSocket closes the current socket
 * and makes run wait, and shutdown ends the loop. Each of the three clears socketValid before
 * closing an open socket. Frames use the header, two length bytes and payload layout, or
 * ByteFrameReader when the current signalling extension is "504". With a TcpSender listener
 * present, the socket is closed after each read attempt that leaves socketValid true.
 */
package app.transport;

import app.sip.transport.TcpSender;
import com.elvalio.itelmobiledialer.protocol.builder.ByteFrameReader;
import com.elvalio.itelmobiledialer.service.DialerService;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.signalling.SipSettings;
import com.elvalio.itelmobiledialer.util.AppUtil;
import com.elvalio.itelmobiledialer.util.ByteArray;
import logging.Logger;

import java.io.IOException;
import java.net.Socket;
import java.net.SocketTimeoutException;

public final class SocketReaderThread extends Thread {
    public final SIPProvider provider;
    public final TcpSender listener;
    public Socket socket = null;
    /**
     * While this is true, run waits on this object's monitor instead of reading. It starts true,
     * so run waits until the first setSocket.
     */
    public volatile boolean socketClosed;
    public volatile boolean running;
    /**
     * Stays -1 until setSocket stores the id of the connection it installs.
     */
    public int connectionId;

    /**
     * Cleared before this class's own methods close a socket, and set again by setSocket and by
     * each completed read or timeout. run's finally block closes the socket only while it is true.
     */
    public boolean socketValid = true;

    public SocketReaderThread(SIPProvider provider, String name, TcpSender listener) {
        super(name);
        this.connectionId = -1;
        this.provider = provider;
        Logger.info(new Object[]{name});
        this.listener = listener;
        this.socketClosed = true;
        this.running = true;
    }

    /**
     * The whole method runs under this object's monitor, which run also holds for its check and
     * wait, so the swap cannot interleave with that check.
     */
    public final void setSocket(Socket socket, int connectionId) {
        synchronized (this) {
            Logger.info(new Object[]{connectionId});
            if (this.socket != null && !this.socket.isClosed()) {
                // Closing the old socket makes a read blocked on it in run throw, and run's catch
                // blocks then handle it.
                this.socketValid = false;
                try {
                    this.socket.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                this.socket = null;
            }

            try {
                Thread.sleep(5);
            } catch (Exception e) {
            }
            // socket and connectionId are assigned before socketClosed is cleared and the reader is
            // notified, so on waking run reads from the new socket.
            this.socket = socket;
            this.connectionId = connectionId;

            this.socketClosed = false;
            // Re-entering the monitor that is already held is allowed. The notify wakes run once
            // setSocket returns and releases the monitor.
            synchronized (this) {
                this.notify();
            }

            this.socketValid = true;
            Logger.info(new Object[0]);
        }
    }

    /**
     * Clears running and closes the socket, then both notifies and interrupts. A wait that starts
     * later also throws, so run leaves it and sees running false.
     */
    public final void shutdown() {
        Logger.info(new Object[0]);
        this.running = false;
        if (this.socket != null && !this.socket.isClosed()) {
            this.socketValid = false;
            try {
                this.socket.close();
            } catch (Exception e) {
                e.printStackTrace();
            }

            this.socket = null;
        }

        synchronized (this) {
            this.notify();
        }
        this.interrupt();
    }

    /**
     * Sets socketClosed before closing, so run's next pass waits for setSocket. Unlike shutdown,
     * it neither notifies nor interrupts, and it leaves running unchanged.
     */
    public final void closeSocket() {
        Logger.info(new Object[0]);
        this.socketClosed = true;
        if (this.socket != null && !this.socket.isClosed()) {
            this.socketValid = false;
            try {
                this.socket.close();
            } catch (Exception e) {
                e.printStackTrace();
            }

            this.socket = null;
        }
    }

    @Override
    public final void run() {
        ByteArray buffer = new ByteArray(2000);

        while (SIPProvider.active && this.running) {
            buffer.reset();
            Socket reading = null;
            try {
                synchronized (this) {
                    // Checked under the monitor that setSocket holds, so its notify cannot fall between the check and the wait.
                    if (this.socketClosed || this.socket == null || this.socket.isClosed()) {
                        Logger.debug(new Object[0]);
                        this.wait();
                    }
                    // The socket being read is remembered so that the catch blocks can tell
                    // whether setSocket replaced it during the read.
                    reading = this.socket;
                }

                Logger.debug(new Object[0]);

                int length;
                // Any extension other than "504" uses the header, length bytes and payload layout.
                // For "504", ByteFrameReader reads the frame and returns its length.
                if (!SipSettings.getStunInfo().getCurrentSignalingExtension().equals("504")) {
                    // Skip the header, then read the two-byte big-endian payload length
                    int offset = 0;
                    // The header bytes are read into the start of the buffer and then overwritten
                    // by the length bytes. A negative count leaves this loop, and the next read
                    // then reports the end of the stream.
                    while (offset < SipSettings.getStunInfo().getHeaderLength()) {
                        int count = this.socket.getInputStream().read(buffer.arr, offset, SipSettings.getStunInfo().getHeaderLength() - offset);
                        offset += count;

                        if (count < 0) {
                            break;
                        }
                    }
                    // The two length bytes may come in two reads; the end of the stream breaks the frame.
                    for (offset = 0; offset < 2; ) {
                        int count = this.socket.getInputStream().read(buffer.arr, offset, 2 - offset);
                        if (count < 0) {
                            throw new IOException("Connection closed");
                        }
                        offset += count;
                    }
                    // The length is big-endian: bytes 0x01 and 0x2C give 300. Anything above the
                    // 2000-byte buffer is rejected.
                    length = ((buffer.arr[0] & 255) << 8) | (buffer.arr[1] & 255);
                    if (length > buffer.arr.length) {
                        throw new IOException(" Invalid data length : " + length + " exceeds " + buffer.arr.length);
                    }
                    buffer.reset();
                    offset = 0;
                    while (offset < length) {
                        int count = this.socket.getInputStream().read(buffer.arr, offset, length - offset);
                        offset += count;

                        if (count < 0) {
                            throw new IOException("Connection closed");
                        }
                    }
                    buffer.length = length;
                    // AppUtil.decode is applied only when DialerService.status is 103, and it
                    // returns the new length.
                    if (DialerService.status == 103) {
                        buffer.length = AppUtil.decode(buffer.arr, buffer.offset, buffer.length);
                    }

                    this.socketValid = true;
                    if (SipSettings.getStunInfo().getHeaderLength() > 0) {
                        provider.decodeMessage(buffer);
                    }

                    // A zero-length frame still goes to decodeMessage when a header is set, but
                    // never to processMessage.
                    if (length > 0) {
                        provider.processMessage(buffer);
                    }
                } else {
                    length = ByteFrameReader.readFrame(this.socket.getInputStream(), buffer.arr);
                    buffer.length = length;
                    this.socketValid = true;
                    if (SipSettings.getStunInfo().getHeaderLength() > 0) {
                        provider.decodeMessage(buffer);
                    }
                    if (length > 0) {
                        provider.processMessage(buffer);
                    }
                }
            } catch (SocketTimeoutException e) {
                // A timeout keeps the socket flagged as valid, so with a listener present the
                // finally block then closes it.
                this.socketValid = true;
            } catch (ArrayIndexOutOfBoundsException e) {
                // The reader waits for a new socket. socketValid is set to true so that, with a
                // listener attached, the finally block closes this one. A failure of a socket that
                // setSocket has meanwhile replaced leaves the new one to be read.
                this.socketClosed = true;
                // Example: if setSocket installed socket B while socket A failed, this.socket is B
                // and differs from reading, so socketClosed goes back to false and run reads from
                // B next.
                if (this.socket != reading) this.socketClosed = false;
                this.socketValid = true;
            } catch (Exception e) {
                e.printStackTrace();
                // Other failures, such as the end of the stream or an oversized length, make run
                // wait for a new socket unless the socket has already been swapped.
                this.socketClosed = true;
                if (this.socket != reading) this.socketClosed = false;
            } finally {
                // With a listener attached the socket is closed after each read attempt
                if (this.listener != null && this.socketValid) {
                    try {
                        if (this.socket != null && !this.socket.isClosed()) {
                            this.socket.close();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Logger.error(new Object[0]);
                }
            }
        }
        // This is logged when SIPProvider.active or running becomes false.
        Logger.error(new Object[0]);
    }
}
