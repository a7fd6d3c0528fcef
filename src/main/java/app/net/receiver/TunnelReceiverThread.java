/*
 * Receives packets over one of five transports chosen by mode: 0 HandshakeClient, 1
 * ProtocolSocket, 2 TcpClient, 3 SslClient with a header and length-prefixed records, and
 * otherwise a DatagramSocket decoded by QuicPacketProcessor. Another thread hands a transport over
 * through the matching set method, which closes the previous one, stores the new one with a read
 * timeout, clears paused and calls notify, while run waits on the same monitor. Modes 0-3 give
 * each read to the RtpMediaHandler in sink, and the datagram branch gives decoded data to
 * provider.processPacket. In modes 0-3 a read error sets paused, so the loop waits for the next
 * set call.
 */
package app.net.receiver;

import logging.Logger;
import app.media.AudioPlaybackThread;
import app.media.RtpMediaHandler;
import app.socket.HandshakeClient;
import app.socket.ProtocolSocket;
import app.socket.SslClient;
import app.socket.TcpClient;

import com.elvalio.itelmobiledialer.protocol.builder.QuicPacketProcessor;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.signalling.StunConnector;
import com.elvalio.itelmobiledialer.util.ByteArray;
import com.elvalio.itelmobiledialer.util.RandomUtil;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;

public final class TunnelReceiverThread extends Thread {

    /**
     * Counters used only to number thread names; the constructor increments just the one that
     * matches its type.
     */
    public static int rtmpThreadCount = 0;
    public static int tlsThreadCount = 0;
    public static int ptlsThreadCount = 0;
    public static int quicThreadCount = 0;
    
    /**
     * Written by the set methods on one thread and by the run loop on another.
     */
    public volatile boolean running;
    public volatile boolean paused;
    /**
     * Holds whichever transport the mode uses. Every access casts it to that mode's type, so it
     * must match mode or be null.
     */
    public volatile Object connection = null;

    public SIPProvider provider;
    /**
     * For the four-argument constructor this is the AudioPlaybackThread; for the QUIC constructor
     * it is a plain lock object that setSocket notifies.
     */
    public Object handler;
    /**
     * An RtpMediaHandler for modes 0-3, a QuicPacketProcessor for the datagram branch.
     */
    public Object sink;
    /**
     * Picks the branch that run executes and never changes after construction.
     */
    public final int mode;
    /**
     * Stays -1 until a set method stores the session id passed with its connection.
     */
    public int sessionId;
    
    public TunnelReceiverThread(SIPProvider provider, AudioPlaybackThread playbackThread, RtpMediaHandler packetSink, int type) {
        // Only types 1 and 3 get their own names; any other type, 0 and 2 included, is counted and
        // named as PTLS.
        super(type == 1 ? ("ReceiverThreadRTMP_" + ++rtmpThreadCount) : (type == 3) ? ("ReceiverThreadTLS_"+ ++tlsThreadCount)  :"ReceiverThreadPTLS_" + ++ptlsThreadCount);
        connection = null;
        sessionId = -1;
        mode = type;
        boolean flag = SIPProvider.debug;
        if (mode == 1)
        {
            connection = null;
            try{if(connection!=null){((ProtocolSocket)connection).socket.setSoTimeout(60*1000);}}catch(Exception exception){exception.printStackTrace();}
        }
        else if (mode == 3)
        {
            connection = null;
            try{if(connection!=null){((SslClient)connection).socket.setSoTimeout(60*1000);}}catch(Exception exception){exception.printStackTrace();}
        }
        else
        {
            connection = null;
            try{if(connection!=null){((HandshakeClient)connection).setTimeout(60*1000);}}catch(Exception exception){exception.printStackTrace();}
        }
        // handler and sink are stored untyped; run casts them to the types its mode expects.
        this.provider = provider;
        this.handler = playbackThread;
        this.sink = packetSink;
        running = true;
        // Starts paused, so run waits until a set method supplies a connection.
        paused = true;
    }

    public TunnelReceiverThread(String name)
    {
        super(name);
        // Mode 2 selects the TcpClient branch of run; no other field is set here, so the rest keep
        // Java defaults.
        mode = 2;
    }

    public TunnelReceiverThread(SIPProvider provider) {
        super("SIPRecvThreadQUIC");
        mode = 4;
        connection = null;
        sessionId = -1;
        // Here handler serves only as a monitor, which setSocket notifies.
        handler = new Object();
        this.provider = provider;
        connection = null;
        boolean flag = SIPProvider.debug;
        paused = true;
        running = true;
        // The processor is created and initialised in the constructor, before the thread can
        // start, so decode is ready for the first datagram.
        sink = new QuicPacketProcessor();
        ((QuicPacketProcessor) sink).init();
    }

    public final void setSocket(DatagramSocket socket, int sid) {
        boolean flag = SIPProvider.debug;
        // connection must be null or a DatagramSocket here, otherwise the cast throws
        // ClassCastException; a failure while closing is ignored.
        if ((DatagramSocket) connection != null) {
            try {
                (((DatagramSocket) connection)).close();
            } catch (Exception exception1) {
            }
            connection = null;
        }
        try {
            Thread.sleep(5);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        this.connection = socket;
        this.sessionId = sid;
        // The 30-second timeout makes a blocked receive in run give up, so the loop re-checks
        // SIPProvider.active and running at least that often.
        try {
            (((DatagramSocket) connection)).setSoTimeout(30000);
        } catch (Exception exception1) {
            exception1.printStackTrace();
        }
        // connection and paused are updated before notify. A loop that reaches its check later
        // therefore skips the wait, so the wake-up cannot be missed.
        paused = false;
        synchronized (this) {
            notify();
        }
        boolean flag1 = SIPProvider.debug;
        // Also wakes any thread waiting on handler's monitor.
        synchronized (handler) {
            handler.notify();
        }
    }

    public final void setPlainConnection(ProtocolSocket socket, int sid) {
        boolean flag = SIPProvider.debug;
        // connection must be null or a ProtocolSocket. Any previous socket is closed first, even
        // when it is the same object as the one passed in.
        if ((ProtocolSocket) connection != null) {
            try {
                (((ProtocolSocket) connection)).close();
            } catch (Exception exception1) {
                exception1.printStackTrace();
            }
            connection = null;
        }
        try {
            Thread.sleep(5);
        } catch (Exception exception) {
        }
        this.connection = socket;
        // With a 60-second timeout a silent peer does not block forever; run catches
        // SocketTimeoutException and reads again while running.
        try { if(connection!=null){((ProtocolSocket)connection).socket.setSoTimeout(60*1000);}} catch (Exception exception1) {exception1.printStackTrace();}
        this.sessionId = sid;
        // Cleared only after the new socket and sessionId are stored, so the woken loop reads from
        // the new connection.
        paused = false;
        synchronized (this) {
            notify();
        }

        if ((ProtocolSocket) connection != null) {
            boolean flag1 = SIPProvider.debug;
        } else {
            boolean flag1 = SIPProvider.debug;
        }
    }

    public final void setTlsConnection(TcpClient socket, int sid) {
        boolean flag = SIPProvider.debug;
        // connection must be null or a TcpClient, the type that mode 2 of run reads from.
        if ((TcpClient) connection != null) {
            try {
                (((TcpClient) connection)).close();
            } catch (Exception exception1) {
                exception1.printStackTrace();
            }
            connection = null;
        }

        try {
            Thread.sleep(5);
        } catch (Exception exception) {
        }
        this.connection = socket;
        // Same 60-second timeout as the other stream transports.
        try { if(connection!=null){((TcpClient)connection).socket.setSoTimeout(60*1000);}} catch (Exception exception1) {exception1.printStackTrace();}
        this.sessionId = sid;
        paused = false;
        synchronized (this) {
            notify();
        }
        if ((TcpClient) connection != null) {
            boolean flag1 = SIPProvider.debug;
        } else {
            boolean flag1 = SIPProvider.debug;
        }
    }

    public final void setConnectionIfChanged(HandshakeClient connection, int sid) {
        boolean flag = SIPProvider.debug;
        // keep the current connection when it equals the new one
        if ((HandshakeClient) this.connection != null && !((HandshakeClient) this.connection).equals(connection))
        {
            try {
                (((HandshakeClient) this.connection)).close();
            } catch (Exception exception1) {
                exception1.printStackTrace();
            }
            this.connection = null;
        }
        try {
            Thread.sleep(5);
        } catch (Exception exception) {
        }

        // The parameter must be non-null because equals is called on it. Passing the object
        // already held skips the close and the timeout but still updates sessionId and wakes the
        // loop. Passing a different object closes the old one (it was nulled above), stores the
        // new one and sets 60 seconds.
        if (!connection.equals((HandshakeClient) this.connection)) {
            this.connection = connection;
            try { if(connection!=null){((HandshakeClient)connection).setTimeout(60*1000);}} catch (Exception exception1) {exception1.printStackTrace();}
        }

        // sessionId is updated and the loop is woken even when the connection did not change.
        this.sessionId = sid;
        paused = false;
        synchronized (this) {
            notify();
        }

        if ((HandshakeClient) this.connection != null) {
            boolean flag1 = SIPProvider.debug;
        } else {
            boolean flag1 = SIPProvider.debug;
        }
    }

    public final void setSecureConnection(SslClient socket, int sid) {
        boolean flag = SIPProvider.debug;
        // connection must be null or an SslClient, the type that mode 3 of run reads from.
        if ((SslClient) connection != null) {
            try {
                (((SslClient) connection)).close();
            } catch (Exception exception1) {
                exception1.printStackTrace();
            }
            connection = null;
        }
        try {
            Thread.sleep(5);
        } catch (Exception exception) {
        }
        this.connection = socket;
        try { if(connection!=null){((SslClient)connection).socket.setSoTimeout(60*1000);}} catch (Exception exception1) {exception1.printStackTrace();}
        this.sessionId = sid;
        paused = false;
        synchronized (this) {
            notify();
        }
        if ((SslClient) connection != null) {
            boolean flag1 = SIPProvider.debug;
        } else {
            boolean flag1 = SIPProvider.debug;
        }
    }

    public final void run() {
        // In modes 0-3 every try body ends in continue, so the break after the handlers is reached
        // only when an exception is caught after running became false.
        switch (mode) {
            case 0: {
                running = true;
                byte buffer[] = new byte[1600];
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                boolean flag1 = SIPProvider.debug;
                while (running) {
                    boolean flag6 = SIPProvider.debug;
                    // While the provider pauses receiving, this thread plays audio instead of
                    // reading and loops again without waiting.
                    if (provider.receivingPaused) {
                        ((AudioPlaybackThread) handler).decodeAndPlay();
                        continue;
                    }
                    synchronized (this) {
                        // The wait happens at most once per pass. After notify, the read block
                        // checks connection and socket again and just loops if either is still
                        // unusable.
                        if (paused || connection == null || ((HandshakeClient) connection).socket.isClosed()) {
                            try {
                                wait();
                            } catch (Exception exception) {
                                boolean flag9 = SIPProvider.debug;
                            }
                            // A pause raised during the wait sends the loop back to playback.
                            if (provider.receivingPaused) {
                                continue;
                            }
                        }
                    }
                    try {
                        if ((HandshakeClient) connection != null && !((HandshakeClient) connection).socket.isClosed()) {
                            int length = 0;
                            // paddingMode picks the framed read; both reads return a length that
                            // becomes the packet length.
                            if (provider.paddingMode > 0)
                                length = ((HandshakeClient) connection).readPadded(buffer);
                            else
                                length = ((HandshakeClient) connection).readRecord(buffer);

                            // A length larger than the 1600-byte buffer drops the packet without
                            // calling the sink.
                            if (length > buffer.length) {
                                continue;
                            }
                            // The same buffer and packet are reused on every pass, so the next
                            // read overwrites what the sink was given.
                            packet.setData(buffer);
                            packet.setLength(length);
                            ((RtpMediaHandler) sink).receive(packet);
                        }
                        continue;
                    } catch (SocketTimeoutException socketTimeoutException) {
                        // A timeout is expected when the peer is quiet; the loop simply reads
                        // again.
                        if (running) {
                            boolean flag10 = SIPProvider.debug;
                            continue;
                        }
                    } catch (ArrayIndexOutOfBoundsException arrayIndexOutOfBoundsException) {
                        if (running) {
                            // An out-of-bounds error marks the connection unusable, so the next
                            // pass waits for a set method to supply one.
                            paused = true;
                            boolean flag11 = SIPProvider.debug;
                            continue;
                        }
                    } catch (Exception exception2) {
                        exception2.printStackTrace();
                        if (running) {
                            // Any other failure also sets paused, so the loop stops reading until
                            // a set method hands over a new connection.
                            paused = true;
                            boolean flag12 = SIPProvider.debug;
                            continue;
                        }
                    }
                    break;
                }
                return;
            }
            case 1: {
                running = true;
                byte buffer[] = new byte[1600];
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                boolean flag2 = SIPProvider.debug;
                while (running) {
                    boolean flag5 = SIPProvider.debug;
                    if (provider.receivingPaused) {
                        ((AudioPlaybackThread) handler).decodeAndPlay();
                        continue;
                    }
                    synchronized (this) {
                        // Same wait-then-read pattern as mode 0, over the socket inside a
                        // ProtocolSocket.
                        if (paused || connection == null || ((ProtocolSocket) connection).socket.isClosed()) {
                            try {
                                wait();
                            } catch (Exception exception3) {
                                exception3.printStackTrace();
                                boolean flag14 = SIPProvider.debug;
                            }
                            if (provider.receivingPaused) {
                                continue;
                            }
                        }
                    }
                    try {
                        if ((ProtocolSocket) connection != null && !((ProtocolSocket) connection).socket.isClosed()) {
                            int length = 0;

                            // Padding mode uses readFrame, otherwise readPacket; the length check
                            // below works as in mode 0.
                            if (provider.paddingMode > 0)
                                length = ((ProtocolSocket) connection).readFrame(buffer);
                            else
                                length = ((ProtocolSocket) connection).readPacket(buffer);

                            if (length > buffer.length) {
                                continue;
                            }
                            packet.setData(buffer);
                            packet.setLength(length);
                            ((RtpMediaHandler) sink).receive(packet);
                        }
                        continue;
                    } catch (SocketTimeoutException socketTimeoutException1) {
                        if (running) {
                            boolean flag15 = SIPProvider.debug;
                            continue;
                        }
                    } catch (ArrayIndexOutOfBoundsException arrayIndexOutOfBoundsException1) {
                        if (running) {
                            // As in mode 0, errors other than timeouts park the loop until a new
                            // connection is set.
                            paused = true;
                            boolean flag16 = SIPProvider.debug;
                            continue;
                        }
                    } catch (Exception exception5) {
                        exception5.printStackTrace();
                        if (running) {
                            paused = true;
                            boolean flag17 = SIPProvider.debug;
                            continue;
                        }
                    }
                    break;
                }
                return;
            }
            case 2: {
                running = true;
                byte buffer[] = new byte[1600];
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                boolean flag3 = SIPProvider.debug;
                while (running) {
                    boolean flag4 = SIPProvider.debug;
                    if (provider.receivingPaused) {
                        ((AudioPlaybackThread) handler).decodeAndPlay();
                        continue;
                    }
                    synchronized (this) {
                        // Mode 2 follows the same pattern over a TcpClient, reading with
                        // readPadded or readRecord.
                        if (paused || connection == null || ((TcpClient) connection).socket.isClosed()) {
                            try {
                                wait();
                            } catch (Exception exception7) {
                                exception7.printStackTrace();
                                boolean flag19 = SIPProvider.debug;
                            }
                            if (provider.receivingPaused) {
                                continue;
                            }
                        }
                    }
                    try {
                        if (connection != null && !((TcpClient) connection).socket.isClosed()) {
                            int length = 0;

                            if (provider.paddingMode > 0)
                                length = ((TcpClient) connection).readPadded(buffer);
                            else
                                length = ((TcpClient) connection).readRecord(buffer);

                            if (length > buffer.length) {
                                continue;
                            }
                            packet.setData(buffer);
                            packet.setLength(length);
                            ((RtpMediaHandler) sink).receive(packet);
                        }
                        continue;
                    } catch (SocketTimeoutException socketTimeoutException2) {
                        if (running) {
                            boolean flag20 = SIPProvider.debug;
                            continue;
                        }
                    } catch (ArrayIndexOutOfBoundsException arrayIndexOutOfBoundsException2) {
                        if (running) {
                            // Errors other than timeouts set paused here too, waiting for
                            // setTlsConnection.
                            paused = true;
                            boolean flag21 = SIPProvider.debug;
                            continue;
                        }
                    } catch (Exception exception8) {
                        exception8.printStackTrace();
                        if (running) {
                            paused = true;
                            boolean flag22 = SIPProvider.debug;
                            continue;
                        }
                    }
                    break;
                }
                return;
            }
            case 3: {//TLS
                running = true;
                byte buffer[] = new byte[1600];
                // record first receives the record body, which is then copied after the header in
                // buffer; it also serves as scratch space when an oversized record is skipped.
                byte record[] = new byte[1600];
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                boolean flag5 = SIPProvider.debug;
                while (running) {
                    boolean flag3 = SIPProvider.debug;
                    if (provider.receivingPaused) {
                        ((AudioPlaybackThread) handler).decodeAndPlay();
                        continue;
                    }
                    // TLS record framing. First comes an RTP header of getRtpHeaderLength() bytes,
                    // read into the start of buffer. Then a 2-byte big-endian record length, then
                    // the record itself. With a 12-byte header and length bytes 0x01 0x2C, 300
                    // record bytes are placed at buffer[12..311].
                    synchronized (this) {
                        if (paused || connection == null || ((SslClient) connection).socket.isClosed()) {
                            try {
                                wait();
                            } catch (Exception exception7) {
                                exception7.printStackTrace();
                                boolean flag19 = SIPProvider.debug;
                            }
                            if (provider.receivingPaused) {
                                continue;
                            }
                        }
                    }
                    try {
                        if (connection != null && !((SslClient) connection).socket.isClosed()) {
                            int headerRead = 0;
                            // The header length is fetched from StunConnector on every check, and
                            // the same value positions the record copy below.
                            while (headerRead < StunConnector.getStunInfo().getRtpHeaderLength())//read the RTP header
                            {
                                // A read may return fewer bytes than requested, so the loop
                                // repeats until the whole header is in. Afterwards headerRead equals the
                                // header length. The end of the stream throws.
                                headerRead = headerRead + ReceiverThread.counted(((SslClient) connection).read(buffer, headerRead,StunConnector.getStunInfo().getRtpHeaderLength() - headerRead));
                            }

                            boolean flag20 = SIPProvider.debug;

                            // Reads exactly two bytes in total, even when the transport delivers
                            // them one at a time.
                            byte lengthBytes[] = new byte[2];
                            int lengthRead = 0;
                            while (lengthRead < 2)//both length bytes, even when they arrive apart
                            {
                                lengthRead = lengthRead + ReceiverThread.counted(((SslClient) connection).read(lengthBytes, lengthRead, 2 - lengthRead));
                            }

                            // The 0xff masks stop sign extension, so bytes 0x80 0x00 give 32768
                            // rather than a negative value.
                            int recordLength = ((lengthBytes[0] & 0xff) << 8) | (lengthBytes[1] & 0xff);

                            // A record that would not fit after the header is read in chunks of at
                            // most record.length bytes and dropped. Reading it through keeps the
                            // stream aligned on the next header.
                            if (recordLength > buffer.length - StunConnector.getStunInfo().getRtpHeaderLength()) {
                                // Example: with a 12-byte header and the 1600-byte buffer, records
                                // up to 1588 bytes are kept and those of 1589 or more are skipped.
                                int skipped = 0;
                                while (skipped < recordLength)//discarding oversized record
                                {
                                    skipped = skipped + ReceiverThread.counted(((SslClient) connection).read(record, 0, Math.min(record.length, recordLength - skipped)));
                                }
                                continue;
                            }

                            // record is large enough here, because recordLength was just bounded
                            // by the buffer length minus the header, and both arrays hold 1600
                            // bytes.
                            int pos = 0;
                            while (pos < recordLength)//copying received record
                            {
                                pos = pos + ReceiverThread.counted(((SslClient) connection).read(record, pos, recordLength - pos));
                            }

                            boolean flag21 = SIPProvider.debug;

                            if (provider.paddingMode > 0){
                                // strip the 4-byte prefix and the extra length given in its last two bytes
                                if (recordLength < 4) {
                                    continue;
                                }
                                // In padding mode a record is a 4-byte prefix, then the payload,
                                // then padding whose size is in prefix bytes 2-3. With
                                // recordLength 200 and padding 20, payloadLength = 200 - 20 - 4 = 176 bytes
                                // are copied from record[4].
                                int payloadLength=((record[2] & 0xff) << 8) | (record[3] & 0xff);
                                payloadLength=recordLength-payloadLength-4;
                                // Padding larger than recordLength minus 4 gives a negative
                                // length: recordLength 10 with padding 20 gives -14, and the
                                // record is dropped.
                                if (payloadLength < 0) {
                                    continue;
                                }
                                // The payload fits after the header because it is shorter than
                                // recordLength, which already fits.
                                System.arraycopy(record, 4, buffer, StunConnector.getStunInfo().getRtpHeaderLength(), payloadLength );
                                recordLength=payloadLength;
                            }
                            else 
                                System.arraycopy(record, 0, buffer, StunConnector.getStunInfo().getRtpHeaderLength(), recordLength );

                            // In both padding branches recordLength now holds the payload size
                            // placed after the header.
                            packet.setData(buffer);
                            // The packet carries header plus payload, which is headerRead + recordLength
                            // bytes from buffer[0].
                            packet.setLength(headerRead+recordLength);
                            ((RtpMediaHandler) sink).receive(packet);
                        } else {
                            // Reached when the loop was woken without a usable socket; it logs,
                            // sleeps 5 ms and starts the next pass.
                            Logger.error();
                            Thread.sleep(5);
                        }
                        continue;
                    } catch (SocketTimeoutException socketTimeoutException2) {
                        // A timeout only leads to another read attempt while running is set.
                        if (running) {
                            boolean flag22 = SIPProvider.debug;
                            continue;
                        }
                    } catch (ArrayIndexOutOfBoundsException arrayIndexOutOfBoundsException2) {
                        if (running) {
                            // An error other than a timeout parks the loop until
                            // setSecureConnection supplies a new socket.
                            paused = true;
                            boolean flag23 = SIPProvider.debug;
                            continue;
                        }
                    } catch (Exception exception8) {
                        exception8.printStackTrace();
                        if (running) {
                            paused = true;
                            boolean flag24 = SIPProvider.debug;
                            continue;
                        }
                    }
                    break;
                }
                return;
            }
            default: {//QUIC
                // The packet's buffer is arr.arr itself, so each receive writes straight into the
                // ByteArray's backing array.
                ByteArray arr = new ByteArray(2000);
                DatagramPacket packet = new DatagramPacket(arr.arr, 2000);
                // Runs while both SIPProvider.active and this thread's running flag hold. This
                // branch has no receivingPaused check and does not set paused on errors.
                for (; SIPProvider.active && running; ) {
                    arr.reset();
                    try {
                        synchronized (this) {
                            // This wait sits inside the try, so an InterruptedException is caught
                            // below and the loop carries on.
                            if (paused || connection == null || ((DatagramSocket) connection).isClosed()) {
                                boolean flag6 = SIPProvider.debug;
                                wait();
                            }
                        }
                        boolean flag2 = SIPProvider.debug;
                        // receive shrinks the packet length to the size of each datagram, so it is
                        // reset to the full 2000 bytes before every call.
                        packet.setLength(2000);
                        ((DatagramSocket) connection).receive(packet);
                        arr.length = packet.getLength();

                        byte[] data = packet.getData();
                        Logger.debug(RandomUtil.dump(packet.getData(), packet.getLength()));
                        // decode is given the packet's own array, and the decoded bytes are read
                        // back from that same array, so its returned length replaces the received
                        // length.
                        packet.setLength(((QuicPacketProcessor) sink).decode(data, 0, packet.getLength()));
                        Logger.debug(RandomUtil.dump(packet.getData(), packet.getLength()));

                        // arr.length is set after the copy so that it matches the decoded length
                        // passed on.
                        arr.copy(packet.getData());
                        arr.length = packet.getLength();
                        // The reply address handed to the provider is the sender of this datagram.
                        provider.processPacket(arr, (InetSocketAddress) packet.getSocketAddress());
                    } catch (SocketTimeoutException socketTimeoutException) {
                        // Every exception is absorbed and a new pass starts. Closing the socket in
                        // setSocket while receive is blocked raises a SocketException, after which
                        // the loop picks up the new socket.
                        boolean flag7 = SIPProvider.debug;
                    } catch (InterruptedException interruptedException) {
                        boolean flag8 = SIPProvider.debug;
                    } catch (SocketException socketexception) {
                        boolean flag9 = SIPProvider.debug;
                    } catch (Exception exception1) {
                        boolean flag10 = SIPProvider.debug;
                    }
                }

                boolean flag3 = SIPProvider.debug;
                return;
            }
        }
    }

}
