/*
 * Runs a reader thread that pulls framed records from one of three connection kinds, chosen by
 * mode: 0 reads a HandshakeClient, 1 a ProtocolSocket, and any other value a TcpClient, all held
 * in the shared connection field. An attach method of the matching kind closes the previous
 * connection, installs the new one with a 30-second read timeout, clears stalled, and wakes the
 * thread with both interrupt and notify. run loops while SIPProvider.active and running, reading
 * one record per pass into a reused 2000-byte buffer. It passes the record to
 * provider.decodeMessage when the STUN header length is positive, then always to processMessage.
 * Timeouts and interrupts just retry; other failures close the connection that was read and stall
 * the reader until the next attach.
 */
package app.transport;

import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.signalling.StunConnector;
import com.elvalio.itelmobiledialer.util.ByteArray;

import app.socket.HandshakeClient;
import app.socket.ProtocolSocket;
import app.socket.TcpClient;
import logging.LoggerHolder;

import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.Objects;

public final class PacketReader extends Thread{
    /**
     * false by default, so it must be set true before start or run exits on its first check.
     */
    public boolean running;
    public SIPProvider provider;
    /**
     * Written by the attach methods and read by run; its runtime type must match mode, because run
     * casts it to HandshakeClient, ProtocolSocket or TcpClient accordingly.
     */
    public volatile Object connection;
    public int channelId;
    /**
     * Set by run after a read failure and cleared by every attach; while it is true, run waits
     * instead of reading.
     */
    public volatile boolean stalled;
    public String label;
    public final int mode;

    public PacketReader(String name, int mode) {
        super(name);
        this.mode = mode;
    }

    /**
     * Called from another thread to hand the mode-0 reader a new HandshakeClient; closing the old
     * client also makes a read blocked on it fail instead of hanging.
     */
    public void attachStream(HandshakeClient client, int channelId){
        LoggerHolder.logger.debug(channelId);
        if(connection != null){
            if(SIPProvider.debug){
            }
            try {
                ((HandshakeClient)connection).close();
            }catch (Exception ignored){
            }
        }
        try {
            Thread.sleep(5);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The new connection is stored before stalled is cleared and the thread is woken, so the
        // woken reader sees the new client.
        connection = client;
        this.channelId = channelId;
        try {
            ((HandshakeClient) connection).setTimeout(30000);
        } catch (Exception e) {
            e.printStackTrace();
        }
        stalled = false;
        // interrupt sets the thread's flag even when the reader is not yet waiting, so a wait()
        // entered just after the stalled check throws InterruptedException at once; notify
        // releases a reader already waiting.
        interrupt();
        synchronized (this) {
            notify();
        }
    }

    /**
     * Same sequence as attachStream for mode 1; the 30-second timeout is set on the
     * ProtocolSocket's underlying socket.
     */
    public void attachProtocolSocket(ProtocolSocket socket, int channelId){
        LoggerHolder.logger.debug(channelId);
        if(connection != null){
            if(SIPProvider.debug){
            }
            try {
                ((ProtocolSocket)connection).close();
            }catch (Exception ignored){
            }
        }
        try {
            Thread.sleep(5);
        } catch (Exception e) {
            e.printStackTrace();
        }
        connection = socket;
        this.channelId = channelId;
        try {
            ((ProtocolSocket) connection).socket.setSoTimeout(30000);
        } catch (Exception e) {
            e.printStackTrace();
        }

        stalled = false;
        interrupt();
        synchronized (this) {
            notify();
        }
    }

    /**
     * Same sequence as attachStream for TcpClient, used by modes other than 0 and 1.
     */
    public void attachTcp(TcpClient tcpClient, int channelId){
        LoggerHolder.logger.debug(channelId);
        if(connection != null){
            if(SIPProvider.debug){
            }
            try {
                ((TcpClient)connection).close();
            }catch (Exception ignored){
            }
        }
        try {
            Thread.sleep(5);
        } catch (Exception e) {
            e.printStackTrace();
        }
        connection = tcpClient;
        this.channelId = channelId;
        try {
            ((TcpClient) connection).socket.setSoTimeout(30000);
        } catch (Exception e) {
            e.printStackTrace();
        }
        stalled = false;
        interrupt();
        synchronized (this) {
            notify();
        }
    }

    @Override
    public final void run() {

        switch (mode) {
            case 0:
                if (SIPProvider.debug) {
                }
                ByteArray data = new ByteArray(2000);
                while (SIPProvider.active && running) {
                    data.reset();
                    // The connection this pass reads: a failure retires it, and stalls the reader only
                    // while no attach has replaced it.
                    final Object reading = connection;
                    try {
                        // A stalled, missing or closed connection parks the reader; after waking,
                        // continue starts a new pass so connection is read again instead of
                        // reusing this snapshot.
                        if (stalled || reading == null || ((HandshakeClient) reading).socket.isClosed()) {
                            synchronized (this) {
                                LoggerHolder.logger.debug();
                                wait();
                            }
                            continue;
                        }
                        if (SIPProvider.debug) {
                        }
                        // readRecord fills data.arr and returns the record length; no input for 30
                        // seconds surfaces as SocketTimeoutException.
                        data.length = (((HandshakeClient) reading).readRecord(data.arr));

                        if (StunConnector.getStunInfo().getHeaderLength() > 0) {
                            provider.decodeMessage(data);
                        }
                        provider.processMessage(data);
                    }catch (SocketTimeoutException e){
                        Objects.toString(connection);
                        e.toString();
                        LoggerHolder.logger.debug();
                    } catch (InterruptedException e) {
                        Objects.toString(connection);
                        e.toString();
                        LoggerHolder.logger.debug();

                    } catch (SocketException e) {
                        Objects.toString(connection);
                        e.toString();
                        LoggerHolder.logger.error();

                        // Stalls only if no attach has swapped the field during the failed read:
                        // for example, if attachStream stored client B while client A's read was
                        // failing, connection differs from reading, stalled goes back to false,
                        // and B is read on the next pass without a wait.
                        stalled = true;
                        if (connection != reading) stalled = false;
                        // Closes the snapshot, not the field, so a client installed by a
                        // concurrent attach is never closed here.
                        try {
                            ((HandshakeClient) reading).close();
                        } catch (Exception ex) {
                        }
                    }
                    catch (ArrayIndexOutOfBoundsException e) {
                        Objects.toString(connection);
                        e.toString();
                        LoggerHolder.logger.error();

                        // A record overrunning the buffer ends this connection in the same way as
                        // a socket failure.
                        stalled = true;
                        if (connection != reading) stalled = false;
                        try {
                            ((HandshakeClient) reading).close();
                        } catch (Exception ex) {
                        }
                    }
                    catch (Exception e) {
                        Objects.toString(connection);
                        e.toString();
                        LoggerHolder.logger.error();

                        // Any other exception, including one from decodeMessage or processMessage,
                        // also retires the connection that was read.
                        stalled = true;
                        if (connection != reading) stalled = false;
                        try {
                            ((HandshakeClient) reading).close();
                        } catch (Exception ex) {
                        }
                    }
                }
                // Reached once SIPProvider.active or running is false; the thread then ends.
                LoggerHolder.logger.error(label);
                break;
            // Mode 1 follows the same loop over a ProtocolSocket, reading with readPacket into its
            // own 2000-byte buffer.
            case 1:
                if (SIPProvider.debug) {
                }
                ByteArray record = new ByteArray(2000);
                while (SIPProvider.active && running) {
                    record.reset();
                    final Object reading = connection;
                    try {
                        if (stalled
                                || reading == null
                                || ((ProtocolSocket) reading).socket.isClosed()) {
                            synchronized (this) {
                                LoggerHolder.logger.debug();
                                wait();
                            }
                            continue;
                        }
                        if (SIPProvider.debug) {
                        }
                        // readPacket returns the packet length written into record.arr.
                        record.length = ((ProtocolSocket) reading).readPacket(record.arr);
                        if (StunConnector.getStunInfo().getHeaderLength() > 0) {
                            provider.decodeMessage(record);
                        }
                        provider.processMessage(record);
                    } catch (SocketTimeoutException e) {
                        Objects.toString(connection);
                        e.toString();
                        LoggerHolder.logger.debug();

                    } catch (InterruptedException e) {
                        Objects.toString(connection);
                        e.toString();
                        LoggerHolder.logger.debug();

                    }  catch (SocketException e) {
                        Objects.toString(connection);
                        e.toString();
                        LoggerHolder.logger.error();

                        stalled = true;
                        // The same replacement check as mode 0: a socket attached during the
                        // failed read keeps the reader running.
                        if (connection != reading) stalled = false;
                        try {
                            ((ProtocolSocket) reading).close();
                        } catch (Exception ex) {
                        }
                    }

                    catch (ArrayIndexOutOfBoundsException e) {
                        Objects.toString(connection);
                        e.toString();
                        LoggerHolder.logger.error();

                        stalled = true;
                        if (connection != reading) stalled = false;
                        try {
                            ((ProtocolSocket) reading).close();
                        } catch (Exception ex) {
                        }
                    }
                    catch (Exception e) {
                        Objects.toString(connection);
                        e.toString();
                        LoggerHolder.logger.error();

                        stalled = true;
                        if (connection != reading) stalled = false;
                        try {
                            ((ProtocolSocket) reading).close();
                        } catch (Exception ex) {
                        }
                    }
                }
                LoggerHolder.logger.error(label);
                break;
            default:
                if (SIPProvider.debug) {
                }
                // data is declared in case 0 and shares the switch block's scope, but case 0's
                // initializer did not run on this path, so it is assigned here.
                data = new ByteArray(2000);
                while (SIPProvider.active && running) {
                    data.reset();
                    final Object reading = connection;
                    try {
                        if (stalled
                                || reading == null
                                || ((TcpClient) reading).socket.isClosed()) {
                            synchronized (this) {
                                LoggerHolder.logger.debug();
                                wait();
                            }
                            continue;
                        }
                        if (SIPProvider.debug) {
                        }
                        data.length = (((TcpClient) reading).readRecord(data.arr));
                        if (StunConnector.getStunInfo().getHeaderLength() > 0) {
                            provider.decodeMessage(data);
                        }
                        provider.processMessage(data);
                    }catch (SocketTimeoutException e){
                        Objects.toString(connection);
                        e.toString();
                        LoggerHolder.logger.debug();

                    } catch (InterruptedException e) {
                        Objects.toString(connection);
                        e.toString();
                        LoggerHolder.logger.debug();

                    } catch (Exception e) {
                        Objects.toString(connection);
                        e.toString();
                        LoggerHolder.logger.error();

                        stalled = true;
                        // A TcpClient attached during the failed read keeps the reader active
                        // instead of stalling it.
                        if (connection != reading) stalled = false;
                        try {
                            ((TcpClient) reading).close();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }
                LoggerHolder.logger.error(label);
                break;
        }
    }
}
