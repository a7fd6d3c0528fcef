/*
 * Runs one ping exchange at a time with the signalling server, each over a freshly opened TCP
 * socket, while SignallingState.mediaState is 4 and pings are not blocked, and waits for a notify
 * otherwise. sendPing builds a text message of the provider's credentials, op code, platform,
 * version and device id. It obscures the message in one of two ways chosen by the stun settings,
 * runs AppUtil.encode on it, and prefixes a header plus two length bytes. run sends the ping,
 * reads one reply framed the same way, decodes it and hands it to the provider. Its finally block
 * closes the socket.
 */
package app.transport;

import android.support.v4.media.session.SignallingState;
import androidx.appcompat.widget.AppHelpers;
import app.sip.transport.TcpSender;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.signalling.SipSettings;
import com.elvalio.itelmobiledialer.util.AppUtil;
import com.elvalio.itelmobiledialer.util.ByteArray;
import com.elvalio.itelmobiledialer.util.RandomUtil;
import logging.Logger;

import java.io.IOException;
import java.net.Socket;
import java.util.Random;

public final class PingThread extends Thread {
    public SIPProvider provider;
    /**
     * Holds the socket of the current exchange so that run's finally block can close it.
     */
    public Socket socket;
    /**
     * Together with SIPProvider.active, this ends run's outer loop when it is checked at the top
     * of a pass.
     */
    public volatile boolean running;
    /**
     * Used only to open a new socket for each exchange.
     */
    public TcpSender socketFactory;

    public PingThread(String name) {
        super(name);
    }

    /**
     * A fresh message is built in a 1400-byte buffer on every call. The caller owns the socket,
     * and any IOException from the write propagates to it.
     */
    public final void sendPing(Socket target) throws IOException {
        ByteArray header = new ByteArray(1000);
        ByteArray message = new ByteArray(1400);
        message.append("PING2U=").append(this.provider.username).append("\r\n");
        message.append("P=").append(this.provider.password).append("\r\n").append("O=").append(AppUtil.preferences.getString("op_code", "")).append("\r\n").append("ANDROID").append("\r\n");
        message.append("V=").append(SIPProvider.getVersion()).append("\r\n");
        // The IMEI line is added only when the device id is non-empty.
        if (!RandomUtil.getDeviceId(this.provider.context).isEmpty()) {
            message.append("IMEI=").append(RandomUtil.getDeviceId(this.provider.context)).append("\r\n");
        }
        if (SipSettings.getStunInfo().useXorEncoding) {
            if (SipSettings.getStunInfo().getHeaderLength() > 0) {
                // Pad with random bytes, prepend a random header and XOR the payload with it
                int length = message.length;
                byte[] bytes = message.arr;
                int offset = message.offset;
                // Padding up to the length that padLength returns is applied only when that length
                // stays below the 1400-byte buffer; otherwise the message is left unpadded.
                int paddedLength = AppHelpers.padLength(100, length);
                if (paddedLength < 1400) {
                    for (int i = length; i < paddedLength; ++i) {
                        bytes[i + offset] = (byte)(RandomUtil.nextInt() & 255);
                    }
                    message.length = paddedLength;
                }
                header.reset();
                // Each random header byte is RandomUtil.nextInt() % 135 + 1, and this header then
                // serves as the XOR key.
                for (int i = 0; i < SipSettings.getStunInfo().getHeaderLength(); ++i) {
                    header.appendByte(RandomUtil.nextInt() % 135 + 1);
                }
                message.prepend(header);
                int bodyLength = message.length;
                byte[] data = message.arr;
                int dataOffset = message.offset;
                int position = SipSettings.getStunInfo().getHeaderLength();
                while (position < SipSettings.getStunInfo().getHeaderLength() + bodyLength) {
                    // The byte at position p is XORed with header byte p % headerLength. With a
                    // 4-byte header, position 6 uses header byte 2, so the key repeats every
                    // headerLength bytes.
                    data[dataOffset + position] = (byte)(data[dataOffset + position] ^ data[dataOffset + position % SipSettings.getStunInfo().getHeaderLength()]);
                    ++position;
                }
            }
        } else if (SipSettings.getStunInfo().getHeaderLength() > 0) {
            // In this branch the message is encoded by SIPProvider.encodeMessage and then gets the
            // fixed HEADER from the stun settings rather than a random one.
            SIPProvider.encodeMessage(message);
            message.prepend(SipSettings.getStunInfo().HEADER);
            if (SipSettings.getStunInfo().HEADER.getLength() > 3) {
                int headerOffset = message.offset;
                // Byte 3 of the prepended header is replaced with 176 plus a random value from 0
                // to 14, so it lies between 176 and 190.
                int marker = 3;
                message.arr[headerOffset + marker] = (byte)new Random().nextInt(15);
                message.arr[headerOffset + marker] = (byte)(176 + message.arr[headerOffset + marker]);
            }
            // Up to 99 random bytes are appended when the total stays below 2000. For example, 300
            // bytes with a padding of 40 become 340.
            int padding = RandomUtil.nextInt() % 100;
            int length = message.length;
            byte[] bytes = message.arr;
            int offset = message.offset;
            int paddedLength = padding + length;
            if (paddedLength < 2000) {
                for (int i = length; i < paddedLength; ++i) {
                    bytes[i + offset] = (byte)(RandomUtil.nextInt() & 255);
                }
                message.length = paddedLength;
            }
        }
        // The outer prefix is headerLength bytes copied from getHeaderPrefix, filled with random
        // bytes where that prefix is shorter, followed by two length bytes.
        ByteArray prefix = new ByteArray(SipSettings.getStunInfo().getHeaderLength() + 2);
        byte[] headerBytes = SIPProvider.getHeaderPrefix();
        if (SipSettings.getStunInfo().getHeaderLength() > 0) {
            System.arraycopy(headerBytes, 0, prefix.arr, 0, headerBytes.length > SipSettings.getStunInfo().getHeaderLength() ? SipSettings.getStunInfo().getHeaderLength() : headerBytes.length);
            for (int i = headerBytes.length; i < SipSettings.getStunInfo().getHeaderLength(); ++i) {
                prefix.arr[i] = (byte)(RandomUtil.nextInt() & 255);
            }
        }
        // AppUtil.encode returns the new length, so the length bytes are written only after it
        // runs. A 300-byte result gives 0x01 and 0x2C.
        message.length = AppUtil.encode(message.arr, message.offset, message.length);
        prefix.arr[SipSettings.getStunInfo().getHeaderLength()] = (byte)(message.length >> 8 & 255);
        prefix.arr[SipSettings.getStunInfo().getHeaderLength() + 1] = (byte)(message.length & 255);
        prefix.length = SipSettings.getStunInfo().getHeaderLength() + 2;
        message.prepend(prefix);
        // The prefix and the message go out in a single write, followed by a flush.
        target.getOutputStream().write(message.arr, message.offset, message.length);
        target.getOutputStream().flush();
        Logger.debug(new Object[]{target});
    }

    @Override
    public final void run() {
        // THREAD_PRIORITY_URGENT_AUDIO (-19) gives the thread high scheduling priority.
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
        ByteArray buffer = new ByteArray(2000);
        while (SIPProvider.active && this.running) {
            buffer.reset();
            try {
                // Each pass of this loop either runs one exchange and breaks out, or waits and
                // then checks again. After a break, the finally block closes the socket, and the
                // next outer pass can start another exchange straight away.
                while (true) {
                    // A ping runs only when SignallingState.mediaState is 4 and pings are not blocked. Otherwise the
                    // thread waits below until it is notified.
                    if (SignallingState.mediaState == 4 && !AppUtil.isPingBlocked()) {
                        // One ping exchange per socket: send, read a single reply, then close
                        this.socket = this.socketFactory.openSocket(true);
                        // The 90000 ms timeout bounds each reply read. A timeout becomes an
                        // exception that the outer catch prints before the socket is closed.
                        this.socket.setSoTimeout(90000);
                        int received = 0;
                        // The ping is sent only when no reply sending addresses are configured;
                        // otherwise the socket is opened and only read from.
                        if (SipSettings.getStunInfo().signallingReplySendingAddress.size() == 0) {
                            this.sendPing(this.socket);
                        }
                        Logger.debug(new Object[]{this.socket});
                        // The header bytes land at the start of the buffer and are overwritten by
                        // the length bytes, so they are only skipped.
                        while (received < SipSettings.getStunInfo().getHeaderLength()) {
                            int count = this.socket.getInputStream().read(buffer.arr, received, SipSettings.getStunInfo().getHeaderLength() - received);
                            received += count;
                            if (count >= 0) continue;
                            throw new IOException("Connection closed");
                        }
                        // readFully blocks until both length bytes arrive, and it throws
                        // EOFException if the stream ends first.
                        new java.io.DataInputStream(this.socket.getInputStream()).readFully(buffer.arr, 0, 2);
                        // The length is big-endian, and anything larger than the 2000-byte buffer
                        // is rejected before the payload is read.
                        int length = ((buffer.arr[0] & 255) << 8) | (buffer.arr[1] & 255);
                        if (length > buffer.arr.length) {
                            throw new IOException(" Invalid data length : " + length + " exceeds " + buffer.arr.length);
                        }
                        buffer.reset();
                        received = 0;
                        while (received < length) {
                            int count = this.socket.getInputStream().read(buffer.arr, received, length - received);
                            received += count;
                            if (count >= 0) continue;
                            throw new IOException("Connection closed");
                        }
                        buffer.length = length;
                        // AppUtil.decode runs first and returns the new length.
                        // provider.decodeMessage then runs only when a header is configured.
                        buffer.length = AppUtil.decode(buffer.arr, buffer.offset, length);
                        if (SipSettings.getStunInfo().getHeaderLength() > 0) {
                            this.provider.decodeMessage(buffer);
                        }
                        // processMessage runs even for a zero-length reply.
                        this.provider.processMessage(buffer);
                        break;
                    }
                    synchronized (this) {
                        Logger.debug(new Object[0]);
                        // There is no timeout. Only a notify or an interrupt resumes the thread,
                        // and an interrupt is caught as an exception. The condition is checked again here, so a
                        // change notified since the check above is not waited past.
                        if (SignallingState.mediaState != 4 || AppUtil.isPingBlocked()) {
                            this.wait();
                        }
                    }
                }
                continue;
            }
            catch (Exception e) {
                // Any failure, including an interrupt during the wait, is printed and the loop
                // goes on; the finally block still closes the socket.
                e.printStackTrace();
                continue;
            }
            finally {
                try {
                    // This runs after every outer pass, whether the pass ended by break or by
                    // exception, so the socket of the last exchange is closed before the next one
                    // opens.
                    if (this.socket != null && !this.socket.isClosed()) {
                        this.socket.close();
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // This is logged once the outer loop ends because SIPProvider.active or running is false.
        Logger.error(new Object[0]);
    }
}
