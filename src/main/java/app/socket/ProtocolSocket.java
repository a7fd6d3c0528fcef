/*
 * Opens a TCP connection, runs a fixed handshake of random blocks and preset packets on it, and
 * then reads and writes length-prefixed binary messages over the same socket. connect must succeed
 * first, since every other instance method uses the socket it creates, and the write methods use
 * lastTime, which connect sets. Reads fill a caller-supplied buffer after a big-endian length
 * prefix. Writes prepend a 13-byte header carrying a truncated time delta and a 3-byte size. The
 * static helpers concat and readFully serve the handshake and the framing.
 */
package app.socket;

import com.elvalio.itelmobiledialer.protocol.builder.BufferWriter;
import com.elvalio.itelmobiledialer.util.RandomUtil;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.Arrays;
import java.util.Random;

import logging.Logger;

public final class ProtocolSocket {
    /**
     * Used by writeFrame to render each outgoing frame as two uppercase hex characters per byte.
     */
    public static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

    /**
     * Null until connect runs, so close, the read and write methods and the stream accessors need
     * connect to be called first.
     */
    public Socket socket;
    /**
     * Set to false at the start of connect and to true only after the server answered the header
     * packet with at least one byte.
     */
    public boolean connected;
    /**
     * Milliseconds of the last successful connect or write; each write sends the low byte of the
     * time since then, then updates it.
     */
    public long lastTime;

    /**
     * Neither argument may be null; a zero-length argument simply yields a copy of the other.
     */
    public static byte[] concat(byte[] byteOne, byte[] byteTwo) {
        byte[] combined = new byte[byteOne.length + byteTwo.length];
        System.arraycopy(byteOne, 0, combined, 0, byteOne.length);
        System.arraycopy(byteTwo, 0, combined, byteOne.length, byteTwo.length);
        return combined;
    }

    /** size bytes, or only those that came before the end of the stream; a read error (a timeout) is thrown. */
    public static byte[] readFully(InputStream is, int size) throws IOException {
        byte[] buffer = new byte[size];
        int offset = 0;
        // Loops because a single read may return fewer bytes than asked for.
        while (offset < size) {
            int read = is.read(buffer, offset, size - offset);
            // At end of stream the bytes gathered so far are returned, possibly none, so callers
            // must check the length rather than assume size bytes.
            if (read < 0) return Arrays.copyOf(buffer, offset);
            offset += read;
        }
        return buffer;
    }

    public void close() throws IOException {
        socket.close();
    }

    /**
     * The three packets below are sent verbatim, in this order after streamOpenPacket and
     * headerPacket, by connect; none is altered per connection.
     */
    public final byte[] streamOpenPacket = new byte[]{67, 0, 100, 95, 0, 0, 26, 17, 0, 2, 0, 12, 99, 114, 101, 97, 116, 101, 83, 116, 114, 101, 97, 109, 0, 64, 0, 0, 0, 0, 0, 0, 0, 5};

    public final byte[] headerPacket = new byte[]{66, 0, 0, 0, 0, 0, 10, 4, 0, 3, 0, 0, 0, 0, 0, 0, -22, 96};

    public final byte[] publishPacket = new byte[]{8, 0, 100, 98, 0, 0, 49, 17, 1, 0, 0, 0, 0, 2, 0, 7, 112, 117, 98, 108, 105, 115, 104, 0, 0, 0, 0, 0, 0, 0, 0, 0, 5, 2, 0, 16, 83, 84, 82, 69, 65, 77, 95, 75, 69, 89, 95, 48, 48, 48, 48, 48, 2, 0, 6, 114, 101, 99, 111, 114, 100, -62, 0, 3, 0, 0, 0, 1, 0, 0, -22, 96};

    public final byte[] setupPacket = new byte[]{7, 0, 101, 53, 0, 0, 45, 9, 1, 0, 0, 0, 23, 0, 0, 0, 0, 1, 66, 0, 31, -1, -31, 0, 25, 103, 66, -128, 31, -106, 84, 5, 1, -19, -128, -88, 64, 0, 0, 3, 0, 64, 0, 0, 10, 39, 104, 72, -102, -128, 1, 0, 4, 104, -50, 53, 32};

    /**
     * The read timeout is set to the same value as the connect timeout, so each handshake read can
     * block for up to timeoutMs.
     */
    public void connect(InetSocketAddress sockaddr, int timeoutMs) throws IOException {
        socket = new Socket();
        socket.connect(sockaddr, timeoutMs);
        if (!socket.getTcpNoDelay()) {
            socket.setTcpNoDelay(true);
        }
        socket.setKeepAlive(true);

        Socket tempSocket = socket;

        connected = false;
        OutputStream os;
        InputStream is;
        try {
            socket.setSoTimeout(timeoutMs);
            os = socket.getOutputStream();
            is = socket.getInputStream();

            int version = 0x3;
            int serverHandshakeSize = 1536;
            int serverEchoSize = 1536;
            byte header[] = {(byte) version};

            os.write(header);

            byte[] client = new byte[4];
            byte[] server = new byte[4];

            Random rand = new Random();
            rand.nextBytes(server);
            // Builds 4 random bytes followed by 4 zero bytes; with the 1528 random bytes below the
            // block is 4 + 4 + 1528 = 1536 bytes.
            client = concat(server, client);

            byte[] randomBytes = new byte[1524 + 4];
            rand.nextBytes(randomBytes);

            byte[] clientHandshake = concat(client, randomBytes);

            os.write(clientHandshake);

            int serverVersion = is.read();

            //Client Handshake: echo the server's handshake with a fresh random field
            byte[] clientEcho = readFully(is, serverHandshakeSize);

            // Overwrites bytes 4 to 7 of the echoed 1536-byte block with fresh random bytes before
            // sending it back.
            client = new byte[4];
            rand = new Random();
            rand.nextBytes(client);
            System.arraycopy(client, 0, clientEcho, 4, 4);

            os.write(clientEcho);

            // The server's second 1536-byte block is read only to consume it; its content is not
            // checked.
            readFully(is, serverEchoSize);

            os.write(this.streamOpenPacket);

            os.write(this.headerPacket);
            os.flush();

            // Waits for up to 41 bytes; a length of zero means the stream ended before any reply,
            // which leaves connected false without an exception.
            byte[] outcome = readFully(is, 41);
            if (outcome.length > 0) {
                os.write(this.publishPacket);
                os.flush();

                os.write(this.setupPacket);
                os.flush();

                connected = true;
                lastTime = System.currentTimeMillis();
            } else {
                Logger.log(new Object[0]);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            // Every failure, including a timeout or a short stream inside the stream calls,
            // surfaces as a SocketException whose message carries the socket's timeout value.
            throw new SocketException(String.format("Handshaking failed. timeout: %d sec. Reason is : %s", tempSocket.getSoTimeout(), ex.toString()));
        }
    }

    /**
     * Returns the number of payload bytes; the buffer must hold at least 2 bytes and at least the
     * announced payload size.
     */
    public int readPacket(final byte[] buffer) throws IOException {
        int bytesRead = 0;
        try {
            Logger.log(new Object[0]);

            // The two length bytes land in buffer[0] and buffer[1] and are then overwritten by the
            // payload, which is also read from index 0.
            new DataInputStream(socket.getInputStream()).readFully(buffer, 0, 2);
            // Big-endian 16-bit length, for example bytes 0x01 0x2C give 300.
            final int payloadSize = (buffer[0] & 0xFF) << 8 | (buffer[1] & 0xFF);

            while (bytesRead < payloadSize) {
                int read = socket.getInputStream().read(buffer, bytesRead, payloadSize - bytesRead);
                if (read < 0) throw new EOFException("end of stream");
                bytesRead += read;
            }
        } catch (SocketTimeoutException exception) {
            throw new SocketTimeoutException("SocketTimeoutException reading data from: " + socket.getRemoteSocketAddress() + " LocalPort: " + socket.getLocalPort() + " Message: " + exception.getMessage());
        } catch (IOException exception) {
            throw new IOException("IOException reading data from: " + socket.getRemoteSocketAddress() + " LocalPort: " + socket.getLocalPort() + " Message: " + exception.getMessage());

        }
        return bytesRead;
    }

    /**
     * Returns only the count of header bytes; the buffer must hold 6 bytes and the header length.
     */
    public int readFrame(final byte[] buffer) throws IOException {
        int bytesRead = 0;

        try {
            final InputStream is = socket.getInputStream();
            new DataInputStream(is).readFully(buffer, 0, 6);
            final int payloadSize = (buffer[0] & 0xFF) << 8 | (buffer[1] & 0xFF);

            byte b1 = buffer[2];
            byte b2 = buffer[3];

            final int videoDataSize = (buffer[4] & 0xFF) << 8 | (buffer[5] & 0xFF);
            // For example a payload size of 100 and a video size of 80 give a header of 16 bytes;
            // the 4 accounts for the bytes after the payload size field.
            final int headerSize = payloadSize - videoDataSize - 4;

            while (bytesRead < headerSize) {
                int read = socket.getInputStream().read(buffer, bytesRead, headerSize - bytesRead);
                if (read < 0) throw new EOFException("end of stream");
                bytesRead += read;
            }

            int dataRead = 0;
            byte[] videoData = new byte[videoDataSize];
            // The video bytes are read into a separate array so that the stream is advanced past
            // the whole frame.
            while (dataRead < videoDataSize) {
                int read = socket.getInputStream().read(videoData, dataRead, videoDataSize - dataRead);
                if (read < 0) throw new EOFException("end of stream");
                dataRead += read;
            }
        } catch (SocketTimeoutException exception) {
            throw new SocketTimeoutException("SocketTimeoutException reading data from: " + socket.getRemoteSocketAddress() + " LocalPort: " + socket.getLocalPort() + " Message: " + exception.getMessage());
        } catch (IOException exception) {
            throw new IOException("IOException reading data from: " + socket.getRemoteSocketAddress() + " LocalPort: " + socket.getLocalPort() + " Message: " + exception.getMessage());

        }

        return bytesRead;
    }

    /**
     * Sends bytes[offset, offset+size) behind the 13-byte header plus a 2-byte length prefix.
     */
    public void writeFrame(final byte[] bytes, int offset, int size) throws IOException {
        final byte[] setupSizePacket = new byte[size + 2];

        byte[] delta = BufferWriter.hexToBytes("07000000");
        long currentTime = System.currentTimeMillis();
        // Only the low 8 bits of the elapsed milliseconds are kept, so 300 ms is sent as 44.
        delta[delta.length - 1] = (byte) (currentTime - lastTime);
        lastTime = currentTime;

        byte[] msgSize = BufferWriter.hexToBytes("000000");

        // The 3-byte size field counts only the payload; for size 70000 (0x011170) it holds 01 11
        // 70.
        final byte lengthHi = (byte) (size >> 16 & 255);
        final byte lengthMid = (byte) (size >> 8 & 255);
        final byte lengthLo = (byte) (size & 255);
        msgSize[msgSize.length - 3] = lengthHi;
        msgSize[msgSize.length - 2] = lengthMid;
        msgSize[msgSize.length - 1] = lengthLo;

        byte[] rtpHeader = BufferWriter.hexToBytes("090100000017");

        // header: timestamp delta, message size, then type and stream id
        byte[] writeBuffer = concat(delta, msgSize);
        writeBuffer = concat(writeBuffer, rtpHeader);

        // The 2-byte prefix keeps only the low 16 bits of size, so for 70000 it is 11 70.
        setupSizePacket[0] = lengthMid;
        setupSizePacket[1] = lengthLo;
        System.arraycopy(bytes, offset, setupSizePacket, 2, size);

        byte[] frame = concat(writeBuffer, setupSizePacket);

        char[] hexChars = new char[frame.length * 2];
        for (int j = 0; j < frame.length; j++) {
            int v = frame[j] & 0xFF;
            hexChars[j * 2] = HEX_DIGITS[v >>> 4];
            hexChars[j * 2 + 1] = HEX_DIGITS[v & 0x0F];
        }
        String hexString = new String(hexChars);
        Logger.log(new Object[0]);

        socket.getOutputStream().write(concat(writeBuffer, setupSizePacket));
    }

    /**
     * The written length is 13 header bytes + 6 + size + subcommandId, and the last subcommandId
     * bytes are random padding.
     */
    public void writeMessage(final byte[] bytes, int offset, int size, int commandId, int subcommandId) throws IOException {
        OutputStream outputStream = socket.getOutputStream();

        byte[] delta = BufferWriter.hexToBytes("07000000");
        long currentTime = System.currentTimeMillis();
        delta[delta.length - 1] = (byte) (currentTime - lastTime);
        lastTime = currentTime;

        byte[] msgSize = BufferWriter.hexToBytes("000000");

        final byte lengthHi = (byte) (size >> 16 & 255);
        final byte lengthMid = (byte) (size >> 8 & 255);
        final byte lengthLo = (byte) (size & 255);
        msgSize[msgSize.length - 3] = lengthHi;
        msgSize[msgSize.length - 2] = lengthMid;
        msgSize[msgSize.length - 1] = lengthLo;

        byte[] rtpHeader = BufferWriter.hexToBytes("090100000017");

        // header: timestamp delta, message size, then type and stream id
        byte[] writeBuffer = concat(delta, msgSize);
        writeBuffer = concat(writeBuffer, rtpHeader);

        int messageHeaderSize = 6;
        // For example size 10 and subcommandId 3 give 13 + 6 + 10 + 3 = 32 bytes.
        byte[] setupSizePacket = new byte[writeBuffer.length + messageHeaderSize + size + subcommandId];

        int idx = writeBuffer.length;
        System.arraycopy(writeBuffer, 0, setupSizePacket, 0, writeBuffer.length);

        // Counts the 4 id bytes, the payload and the padding but not these 2 length bytes; the
        // example above gives 10 + 4 + 3 = 17.
        final int commandSize = size + 4 + subcommandId;
        setupSizePacket[idx++] = (byte) (commandSize >> 8 & 255);
        setupSizePacket[idx++] = (byte) (commandSize & 255);

        setupSizePacket[idx++] = (byte) (commandId >> 8 & 255);
        setupSizePacket[idx++] = (byte) (commandId & 255);
        setupSizePacket[idx++] = (byte) (subcommandId >> 8 & 255);
        setupSizePacket[idx++] = (byte) (subcommandId & 255);

        System.arraycopy(bytes, offset, setupSizePacket, idx, size);
        idx += size;

        // fill the remaining bytes with random padding
        while (idx < setupSizePacket.length) {
            setupSizePacket[idx++] = (byte) RandomUtil.nextInt();
        }

        // idx equals the array length here, so the whole array is sent, and flush pushes it out at
        // once.
        outputStream.write(setupSizePacket, 0, idx);
        outputStream.flush();
    }

    @Override
    public String toString() {
        // Before connect there is no socket, so the text is "null".
        return (socket == null) ? "null" : socket.toString();
    }
}
