/*
 * Receives call media on a background thread and hands each packet to an RtpMediaHandler, either
 * from a UDP datagram socket whose datagrams it decrypts or from a TCP stream that it splits into
 * frames. The constructor used sets mode, and run picks the UDP or TCP loop from it. Other threads
 * supply sockets through attachUdpSocket or attachTcpSocket; these replace the shared socket
 * field, clear waitingForSocket and notify a loop that is waiting on this object's monitor. While
 * the provider's receivingPaused flag is set, each pass calls the playback thread's decodeAndPlay
 * instead of reading. The thread is stopped by clearing running.
 */
package app.net.receiver;

import com.elvalio.itelmobiledialer.protocol.builder.ByteFrameReader;
import com.elvalio.itelmobiledialer.protocol.builder.SipEncoder;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.signalling.StunConnector;
import com.elvalio.itelmobiledialer.util.CallState;
import com.elvalio.itelmobiledialer.util.AppUtil;

import app.framing.DatagramDecryptor;
import app.media.AudioPlaybackThread;
import app.media.RtpMediaHandler;
import app.codec.ByteCodec;

import java.io.Closeable;
import java.io.DataInputStream;
import java.io.EOFException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.Objects;

import logging.Logger;

public final class ReceiverThread extends Thread {
    public static int receiverCount;
    /**
     * Incremented by the TCP constructor to number thread names, so the first TCP receiver is
     * named "ReceiverThreadTCP_0", the next "ReceiverThreadTCP_1".
     */
    public static int tcpReceiverCount;
    /**
     * 0 selects the UDP loop (name-only constructor), 1 the TCP loop (three-argument constructor);
     * run treats any non-zero value as TCP.
     */
    public final int mode;
    /**
     * Reset to 0 by attachUdpSocket, set to the caller's value by attachTcpSocket, and started at
     * -1 by the TCP constructor; the UDP loop adds one for each datagram it processes during a
     * call.
     */
    public int packetCounter;
    /**
     * Holds a DatagramSocket in mode 0 and a Socket in mode 1; each loop casts it to its own type,
     * so the attach method must match the mode.
     */
    public Closeable socket;
    public SIPProvider provider;
    public AudioPlaybackThread playbackThread;
    public RtpMediaHandler mediaHandler;
    public volatile boolean running;
    /**
     * When true, the next pass blocks in wait until an attach method clears it and notifies.
     */
    public volatile boolean waitingForSocket;
    // Decryption key (String) in UDP mode, frame decoder (SipEncoder) in TCP mode
    public Object codecContext;

    /**
     * Only mode is set here, so provider, playbackThread and mediaHandler must be assigned through
     * their public fields before start: the UDP loop reads provider.receivingPaused on its first
     * pass.
     */
    public ReceiverThread(String name) {
        super(name);
        this.mode = 0;
    }

    // A failed pass closes the socket; a new one is handed over through attachUdpSocket
    private final void runUdpLoop() {
        this.running = true;
        // One 1600-byte buffer is reused for every datagram.
        byte[] buffer = new byte[1600];
        DatagramPacket packet = new DatagramPacket(buffer, 1600);
        Logger.debug(new Object[]{this.getName()});

        while (this.running) {
            // While paused, each pass calls decodeAndPlay and reads nothing.
            if (this.provider.receivingPaused) {
                Logger.debug(new Object[0]);
                this.playbackThread.decodeAndPlay();
                continue;
            }
            DatagramSocket currentSocket;
            // wait must be called while holding this object's monitor, and the attach methods
            // notify under the same monitor. After waking, the socket is not checked again here;
            // the null check before receive covers a socket that is still missing.
            synchronized (this) {
                if (this.waitingForSocket || (currentSocket = (DatagramSocket) this.socket) == null || currentSocket.isClosed()) {
                    try {
                        Logger.debug(new Object[0]);
                        this.wait();
                    } catch (Exception e) {
                        e.printStackTrace();
                        Logger.error(new Object[]{e.getMessage()});
                    }
                    Logger.debug(new Object[0]);
                    // A pause that began during the wait sends the loop back to the top without
                    // reading.
                    if (this.provider.receivingPaused) {
                        continue;
                    }
                }
            }

            // Restores the receive buffer, because a decoded datagram replaced the packet's data
            // array on the previous pass.
            packet.setData(buffer);

            try {
                currentSocket = (DatagramSocket) this.socket;
                if (currentSocket != null) {
                    currentSocket.receive(packet);
                    // Datagrams are decoded only while the call state is neither READY nor
                    // INITIATING; otherwise waitingForSocket is set, and from the next pass the
                    // loop waits for a new attachUdpSocket call.
                    if (SIPProvider.callState != CallState.READY && SIPProvider.callState != CallState.INITIATING) {
                        packet.getLength();
                        // An empty datagram makes the index -1 and throws, which takes the catch
                        // block and closes the socket.
                        byte lastByte = packet.getData()[packet.getLength() - 1];
                        ((DatagramSocket) this.socket).getLocalPort();
                        Objects.toString(packet.getSocketAddress());
                        Logger.debug(new Object[0]);
                        ++this.packetCounter;
                        byte[] decoded;
                        // Both decryptors receive the key that attachUdpSocket stored in
                        // codecContext.
                        if (SIPProvider.alternateDecryption) {
                            decoded = com.bumptech.glide.TopUpHelpers.decryptMedia(packet.getData(), (String) this.codecContext);
                        } else {
                            byte[] data = packet.getData();
                            decoded = DatagramDecryptor.decrypt("###", (String) this.codecContext, data);
                        }
                        if (decoded != null) {
                            // setData also sets the packet length to the whole decoded array, so
                            // the length checked below is the decoded size.
                            packet.setData(decoded);
                            packet.getLength();
                            byte lastDecodedByte = packet.getData()[packet.getLength() - 1];
                            Logger.debug();
                            // Decoded packets of 15 bytes or fewer are logged and dropped; longer
                            // ones go to the media handler.
                            if (packet.getLength() > 15) {
                                this.mediaHandler.receive(packet);
                            } else {
                                Logger.warn();
                            }
                        } else {
                            // A null result from the decryptor drops the datagram and keeps the
                            // socket.
                            Logger.error();
                        }
                    } else {
                        this.waitingForSocket = true;
                    }
                }
            } catch (Exception e) {
                currentSocket = (DatagramSocket) this.socket;
                // Closing the socket makes the next pass see isClosed and wait for
                // attachUdpSocket.
                if (currentSocket != null && !currentSocket.isClosed()) {
                    currentSocket.close();
                }
                // If running was cleared while receive was blocked, the exception ends the loop
                // here.
                if (!this.running) {
                    break;
                }
                e.toString();
                Logger.error(new Object[0]);
            }
        }
    }

    public void attachUdpSocket(DatagramSocket newSocket, String key) {
        boolean debugFlag = SIPProvider.debug;
        DatagramSocket currentSocket = (DatagramSocket) this.socket;
        // Passing the socket that is already attached keeps it open and only updates the key;
        // passing null closes the current socket and leaves the field null, so the loop waits
        // again.
        if (currentSocket != null && !currentSocket.equals(newSocket)) {
            try {
                ((DatagramSocket) this.socket).close();
            } catch (Exception e) {
                e.printStackTrace();
            }

            this.socket = null;
        }

        debugFlag = SIPProvider.debug;

        try {
            Thread.sleep(5L);
        } catch (Exception ignored) {
            ;
        }

        // The socket and key are stored before waitingForSocket is cleared and notify is called,
        // so the woken loop reads the new values.
        this.socket = newSocket;
        this.codecContext = key;
        if (newSocket != null) {
            try {
                // After 60 s without a datagram, receive throws. The pass then logs, and the
                // socket is closed in the catch block.
                newSocket.setSoTimeout(60000);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        debugFlag = SIPProvider.debug;
        this.waitingForSocket = false;
        synchronized (this) {
            // Wakes the loop if it is blocked in wait on this object; if it is not waiting yet,
            // its next check sees the cleared flag and the new socket instead.
            this.notify();
        }

        this.packetCounter = 0;
    }

    public void attachTcpSocket(Socket newSocket, int counter) {
        boolean debugFlag = SIPProvider.debug;
        Socket currentSocket = (Socket) this.socket;
        // Unlike attachUdpSocket, the current socket is closed even when it is the same object as
        // newSocket.
        if (currentSocket != null) {
            try {
                currentSocket.close();
            } catch (Exception e) {
                e.printStackTrace();
            }

            this.socket = null;
        }

        try {
            Thread.sleep(5L);
        } catch (Exception ignored) {
            ;
        }

        // codecContext is not changed here, so the "505" branch keeps using the SipEncoder made by
        // the constructor.
        this.socket = newSocket;
        if (newSocket != null) {
            try {
                newSocket.setSoTimeout(60000);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        debugFlag = SIPProvider.debug;
        // Unlike attachUdpSocket, the counter is taken from the caller instead of being reset to
        // 0.
        this.packetCounter = counter;
        this.waitingForSocket = false;
        synchronized (this) {
            this.notify();
        }

        System.currentTimeMillis();
    }

    @Override
    public final void run() {
        // Mode 0 runs the UDP loop; any other value runs the TCP loop inline below.
        switch (this.mode) {
            case 0:
                runUdpLoop();
                return;
            default:
                running = true;
                // frameBuffer takes each raw frame from the stream, and packetBuffer is rebuilt as
                // an RTP header followed by the payload; packet wraps packetBuffer with a length
                // set for each frame.
                byte[] packetBuffer = new byte[1600];
                byte[] frameBuffer = new byte[1600];
                DatagramPacket packet = new DatagramPacket(packetBuffer, 1600);
                boolean debugFlag = SIPProvider.debug;

                while (running) {
                    boolean loopDebugFlag = SIPProvider.debug;
                    if (this.provider.receivingPaused) {
                        this.playbackThread.decodeAndPlay();
                        continue;
                    }
                    Socket currentSocket;
                    synchronized (this) {
                        if (waitingForSocket || (currentSocket = (Socket) this.socket) == null || currentSocket.isClosed()) {
                            try {
                                this.wait();
                            } catch (Exception e) {
                                e.printStackTrace();
                                debugFlag = SIPProvider.debug;
                            }

                            if (this.provider.receivingPaused) {
                                continue;
                            }
                        }
                    }

                    try {
                        Socket activeSocket = (Socket) this.socket;
                        int headerOffset = 0;
                        // A missing or closed socket is logged and retried after 5 ms, without
                        // waiting on the monitor.
                        if (activeSocket != null && !activeSocket.isClosed()) {
                            int payloadLength;
                            // The frame layout depends on the negotiated media encode extension
                            if (!StunConnector.getStunInfo().mediaEncodeExtension.isEmpty() && StunConnector.getStunInfo().mediaEncodeExtension.toString().equals("504")) {
                                int frameLength = ByteFrameReader.readFrame(((Socket) this.socket).getInputStream(), frameBuffer);
                                // The frame must hold at least the RTP header H plus 6 bytes,
                                // because the padding length is read at H+4 and H+5 and the
                                // payload starts at H+6.
                                if (frameLength < 6 || frameLength < StunConnector.getStunInfo().getRtpHeaderLength() + 6) {
                                    continue;
                                }

                                // Example: with H 12, a 60-byte frame and 0x00 0x0A (10) at bytes
                                // 16 and 17, payloadLength is 60 - 10 - 6 = 44, which still counts
                                // the 12 header bytes.
                                payloadLength = frameLength - ((frameBuffer[StunConnector.getStunInfo().getRtpHeaderLength() + 4] & 255) << 8
                                        | frameBuffer[StunConnector.getStunInfo().getRtpHeaderLength() + 5] & 255) - 6;
                                // Continuing the example, 44 - 12 = 32 payload bytes are copied
                                // from frame offset 18 to packetBuffer offset 12, after the
                                // 12-byte header.
                                int bodyLength = payloadLength - StunConnector.getStunInfo().getRtpHeaderLength();
                                if (!fitsIn(frameBuffer, StunConnector.getStunInfo().getRtpHeaderLength() + 6, bodyLength)
                                        || !fitsIn(packetBuffer, StunConnector.getStunInfo().getRtpHeaderLength(), bodyLength)) {
                                    continue;
                                }
                                System.arraycopy(frameBuffer, 0, packetBuffer, 0, StunConnector.getStunInfo().getRtpHeaderLength());
                                System.arraycopy(frameBuffer, StunConnector.getStunInfo().getRtpHeaderLength() + 6, packetBuffer,
                                        StunConnector.getStunInfo().getRtpHeaderLength(), payloadLength - StunConnector.getStunInfo().getRtpHeaderLength());
                            } else if (!StunConnector.getStunInfo().mediaEncodeExtension.isEmpty() && StunConnector.getStunInfo().mediaEncodeExtension.toString().equals("505")) {
                                Logger.debug(new Object[0]);
                                // The frame is read by the SipEncoder in codecContext; this branch
                                // writes packetBuffer only from offset H onward.
                                payloadLength = ((SipEncoder) this.codecContext).readFrame(((Socket) this.socket).getInputStream(), frameBuffer, 0);
                                headerOffset = StunConnector.getStunInfo().getRtpHeaderLength();
                                if (this.provider.mediaPaddingMode > 0) {
                                    // Example: a 40-byte frame with 0x00 0x08 at bytes 2 and 3
                                    // gives 40 - 8 - 4 = 28 payload bytes, copied from frame
                                    // offset 4.
                                    payloadLength = payloadLength - ((frameBuffer[2] & 255) << 8 | frameBuffer[3] & 255) - 4;
                                    if (!fitsIn(frameBuffer, 4, payloadLength) || !fitsIn(packetBuffer, StunConnector.getStunInfo().getRtpHeaderLength(), payloadLength)) {
                                        continue;
                                    }
                                    System.arraycopy(frameBuffer, 4, packetBuffer, StunConnector.getStunInfo().getRtpHeaderLength(), payloadLength);
                                } else {
                                    // Without padding the whole frame is the payload and goes
                                    // right after the header area.
                                    if (!fitsIn(frameBuffer, 0, payloadLength) || !fitsIn(packetBuffer, StunConnector.getStunInfo().getRtpHeaderLength(), payloadLength)) {
                                        continue;
                                    }
                                    System.arraycopy(frameBuffer, 0, packetBuffer, StunConnector.getStunInfo().getRtpHeaderLength(), payloadLength);
                                }
                            } else if (!StunConnector.getStunInfo().mediaEncodeExtension.isEmpty() && StunConnector.getStunInfo().mediaEncodeExtension.toString().equals("507")) {
                                Logger.debug(new Object[0]);
                                int frameLength = ByteCodec.readFrame(((Socket) this.socket).getInputStream(), frameBuffer, 0);
                                Logger.debug(new Object[]{frameLength});
                                // A zero or negative length from ByteCodec skips the frame and
                                // keeps the socket.
                                if (frameLength <= 0) {
                                    Logger.debug(new Object[0]);
                                    continue;
                                }

                                int rtpHeaderLength = StunConnector.getStunInfo().getRtpHeaderLength();
                                if (rtpHeaderLength < 0 || frameLength > frameBuffer.length || frameLength < rtpHeaderLength + 6) {
                                    continue;
                                }
                                // The payload length is read at H and H+1 and the payload follows it.
                                // In padding mode, the padding length at H+4 and H+5 plus 4 is
                                // subtracted from it, and the payload starts at H+6.
                                payloadLength = (frameBuffer[rtpHeaderLength] & 255) << 8 | frameBuffer[rtpHeaderLength + 1] & 255;
                                Logger.debug(new Object[]{payloadLength});
                                if (this.provider.mediaPaddingMode > 0) {
                                    byte paddingByte1 = frameBuffer[rtpHeaderLength + 2];
                                    byte paddingByte2 = frameBuffer[rtpHeaderLength + 3];
                                    // Example: H 12, 0x00 0x32 (50) at bytes 12 and 13, and 0x00
                                    // 0x06 at bytes 16 and 17 give 50 - 6 - 4 = 40 payload bytes,
                                    // copied from frame offset 18.
                                    payloadLength = payloadLength - ((frameBuffer[rtpHeaderLength + 4] & 255) << 8 | frameBuffer[rtpHeaderLength + 5] & 255) - 4;
                                    if (!fitsIn(frameBuffer, rtpHeaderLength + 6, payloadLength) || !fitsIn(packetBuffer, rtpHeaderLength, payloadLength)) {
                                        continue;
                                    }
                                    System.arraycopy(frameBuffer, rtpHeaderLength + 6, packetBuffer, StunConnector.getStunInfo().getRtpHeaderLength(), payloadLength);
                                } else {
                                    // Without padding the payload starts right after the two
                                    // length bytes, at H+2.
                                    if (!fitsIn(frameBuffer, rtpHeaderLength + 2, payloadLength) || !fitsIn(packetBuffer, rtpHeaderLength, payloadLength)) {
                                        continue;
                                    }
                                    System.arraycopy(frameBuffer, rtpHeaderLength + 2, packetBuffer, StunConnector.getStunInfo().getRtpHeaderLength(), payloadLength);
                                }
                                // The frame's RTP header goes ahead of the payload, as in "504".
                                System.arraycopy(frameBuffer, 0, packetBuffer, 0, rtpHeaderLength);
                                headerOffset = rtpHeaderLength;
                            } else {
                                // RTP header, then a two-byte length, then the payload
                                for (headerOffset = 0; headerOffset < StunConnector.getStunInfo().getRtpHeaderLength()
                                        && ((Socket) this.socket).getInputStream().available() >= 0; headerOffset += counted(((Socket) this.socket)
                                        .getInputStream().read(packetBuffer, headerOffset, StunConnector.getStunInfo().getRtpHeaderLength() - headerOffset))) {
                                }

                                byte[] lengthBytes = new byte[2];
                                // Both length bytes, even when the stream delivers them apart.
                                new DataInputStream(((Socket) this.socket).getInputStream()).readFully(lengthBytes, 0, 2);
                                payloadLength = (lengthBytes[0] & 255) << 8 | lengthBytes[1] & 255;
                                // A declared length over 1600 bytes skips the frame and sets
                                // waitingForSocket, so the loop stops reading this stream until
                                // attachTcpSocket is called again.
                                if (payloadLength > frameBuffer.length) {
                                    waitingForSocket = true;
                                    continue;
                                }
                                // Reads until the declared number of payload bytes has arrived,
                                // since a single read may return fewer.
                                for (int offset = 0; offset < payloadLength && ((Socket) this.socket).getInputStream().available() >= 0; offset += counted(((Socket) this.socket)
                                        .getInputStream().read(frameBuffer, offset, payloadLength - offset))) {
                                }

                                // With "508", the payload is decoded in place and the returned
                                // value becomes the new length, before any padding is removed.
                                if (!StunConnector.getStunInfo().mediaEncodeExtension.isEmpty() && StunConnector.getStunInfo().mediaEncodeExtension.toString().equals("508")) {
                                    payloadLength = AppUtil.decode(frameBuffer, 0, payloadLength);
                                }

                                if (this.provider.mediaPaddingMode > 0) {
                                    // The padding header is taken from the payload bytes, the same
                                    // way as in the "505" branch.
                                    payloadLength = payloadLength - ((frameBuffer[2] & 255) << 8 | frameBuffer[3] & 255) - 4;
                                    if (!fitsIn(frameBuffer, 4, payloadLength) || !fitsIn(packetBuffer, StunConnector.getStunInfo().getRtpHeaderLength(), payloadLength)) {
                                        continue;
                                    }
                                    System.arraycopy(frameBuffer, 4, packetBuffer, StunConnector.getStunInfo().getRtpHeaderLength(), payloadLength);
                                } else {
                                    if (!fitsIn(frameBuffer, 0, payloadLength) || !fitsIn(packetBuffer, StunConnector.getStunInfo().getRtpHeaderLength(), payloadLength)) {
                                        continue;
                                    }
                                    System.arraycopy(frameBuffer, 0, packetBuffer, StunConnector.getStunInfo().getRtpHeaderLength(), payloadLength);
                                }
                            }

                            // Payloads over the 1600-byte buffer size are not passed on.
                            if (payloadLength > 1600) {
                                continue;
                            }
                            packet.setData(packetBuffer);
                            // headerOffset is H in the branches that copy the payload after the
                            // header; in the "504" branch the length is payloadLength alone, which
                            // counts the header.
                            packet.setLength(headerOffset + payloadLength);
                            this.mediaHandler.receive(packet);
                            continue;
                        }

                        Logger.error(new Object[0]);
                        Thread.sleep(5L);
                        continue;
                    } catch (SocketTimeoutException e) {
                        if (running) {
                            debugFlag = SIPProvider.debug;
                            continue;
                        }
                    } catch (ArrayIndexOutOfBoundsException e) {
                        if (running) {
                            waitingForSocket = true;
                            debugFlag = SIPProvider.debug;
                            continue;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (running) {
                            waitingForSocket = true;
                            debugFlag = SIPProvider.debug;
                            continue;
                        }
                    }
                    // Reached only after an exception while running is false, which ends the
                    // thread.
                    break;
                }
                return;
        }
    }

    private static boolean fitsIn(byte[] buffer, int offset, int length) {
        // Uses offset <= length of buffer minus length, so offset + length cannot overflow.
        // Example: for 1600 bytes at offset 12, length 1588 fits and 1589 does not.
        return offset >= 0 && length >= 0 && offset <= buffer.length - length;
    }

    /** A read's count; the end of the stream (-1) throws, so a closed stream is not read again. */
    static int counted(int count) throws EOFException {
        if (count < 0) {
            throw new EOFException();
        }
        return count;
    }

    /**
     * mode 1 selects the TCP loop, and waitingForSocket starts true, so the first pass waits for
     * attachTcpSocket. codecContext gets a new SipEncoder for the "505" frame format.
     */
    public ReceiverThread(SIPProvider provider, AudioPlaybackThread playbackThread, RtpMediaHandler mediaHandler) {
        super("ReceiverThreadTCP_" + tcpReceiverCount++);
        this.mode = 1;
        this.packetCounter = -1;
        this.socket = null;
        this.provider = provider;
        this.playbackThread = playbackThread;
        this.mediaHandler = mediaHandler;
        this.running = true;
        this.waitingForSocket = true;
        this.codecContext = new SipEncoder();
        boolean debugFlag = SIPProvider.debug;
    }
}
