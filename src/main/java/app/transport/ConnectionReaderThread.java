/*
 * Reads length-prefixed frames from an SslClient connection on its own thread and passes each one
 * to the SIPProvider. setConnection installs a connection and wakes run. run waits whenever
 * reconnect is set or there is no open connection. Each frame is a header whose size comes from
 * the stun settings, then two big-endian length bytes, then the payload. Read failures other than
 * timeouts and interrupts set reconnect and close the connection, so the loop waits for the next
 * setConnection.
 */
package app.transport;

import app.socket.SslClient;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.signalling.SipSettings;
import com.elvalio.itelmobiledialer.util.ByteArray;
import logging.Logger;
import logging.LoggerHolder;

import java.net.SocketException;
import java.net.SocketTimeoutException;

public final class ConnectionReaderThread extends Thread {
    public final SIPProvider provider;
    public boolean running;
    public String connectionName;
    /**
     * Starts true and is set again by any failed read; only setConnection clears it. While it is
     * true, run waits instead of reading.
     */
    public volatile boolean reconnect;
    /**
     * True while run is reading a frame, and false while it waits or after its loop has ended.
     */
    public boolean reading;
    /**
     * Stays -1 until setConnection stores the id of the connection it installs.
     */
    public int connectionId;

    public volatile SslClient connection = null;

    public ConnectionReaderThread(SIPProvider provider, String connectionName) {
        super(connectionName);
        this.connectionName = "";
        this.connectionId = -1;
        this.provider = provider;
        Logger.info(new Object[]{connectionName});
        this.reconnect = true;
        this.connectionName = connectionName;
        this.running = true;
        this.reading = false;
    }

    /**
     * The previous connection is closed first, which makes a read blocked on it in run fail. After
     * that, the 60000 ms socket timeout bounds each later blocking read.
     */
    public final void setConnection(SslClient client, int connectionId) {
        Logger.info(new Object[]{connectionId});
        if (connection != null) {
            try {
                connection.close();
            } catch (Exception e) {
            }
        }

        try {
            Thread.sleep(5);
        } catch (Exception e) {
            e.printStackTrace();
        }
        connection = client;
        this.connectionId = connectionId;
        try {
            connection.socket.setSoTimeout(60000);
        } catch (Exception e) {
            e.printStackTrace();
        }
        reconnect = false;
        // A pending interrupt makes any wait that starts after this notify throw
        // InterruptedException, which run catches before looping. So a reader that checked
        // reconnect just before it was cleared still picks up the new connection.
        this.interrupt();
        synchronized (this) {
            this.notify();
        }
        Logger.info(new Object[0]);
    }

    @Override
    public final void run() {
        ByteArray buffer = new ByteArray(2000);
        while (SIPProvider.active && this.running) {
            buffer.reset();
            try {
                if (reconnect || this.connection == null || this.connection.socket.isClosed()) {
                    synchronized (this) {
                        Logger.debug(new Object[0]);
                        this.reading = false;
                        // There is no timeout and no re-check after waking: run goes straight on
                        // to read from the connection that setConnection stored.
                        this.wait();
                    }
                }
                LoggerHolder.trace();
                int readTotal = 0;
                this.reading = true;
                // The header bytes are read into the start of the buffer and are then overwritten
                // by the length bytes, so they are only skipped.
                while (readTotal < SipSettings.getStunInfo().getHeaderLength()) {
                    int count = this.connection.read(buffer.arr, readTotal, SipSettings.getStunInfo().getHeaderLength() - readTotal);
                    readTotal += count;
                    if (count >= 0) continue;
                    throw new Exception(" Invalid data read : read " + count + " Bytes out of " + SipSettings.getStunInfo().getHeaderLength());
                }
                // The two length bytes may come in two reads; the end of the stream breaks the frame.
                for (readTotal = 0; readTotal < 2; ) {
                    int count = this.connection.read(buffer.arr, readTotal, 2 - readTotal);
                    if (count < 0) {
                        throw new Exception(" Invalid data read : read " + count + " Bytes out of 2");
                    }
                    readTotal += count;
                }
                // The length is big-endian: bytes 0x01 and 0x2C give 300. A value above the
                // 2000-byte buffer is rejected before any payload is read.
                int length = ((buffer.arr[0] & 255) << 8) | (buffer.arr[1] & 255);
                if (length > buffer.arr.length) {
                    throw new Exception(" Invalid data length : " + length + " exceeds " + buffer.arr.length);
                }
                buffer.reset();
                readTotal = 0;
                while (readTotal < length) {
                    int count = this.connection.read(buffer.arr, readTotal, length - readTotal);
                    readTotal += count;
                    if (count < 0) {
                        throw new Exception(" Invalid data read : read " + count + " Bytes out of " + length);
                    }
                }
                buffer.length = length;
                // A zero-length frame still reaches decodeMessage when a header is configured, but
                // it never reaches processMessage.
                if (SipSettings.getStunInfo().getHeaderLength() > 0) {
                    this.provider.decodeMessage(buffer);
                }
                if (length <= 0) continue;
                this.provider.processMessage(buffer);
                continue;
            }
            catch (SocketTimeoutException e) {
                // A timeout only starts the next frame read, and the connection is kept.
                Logger.info(new Object[0]);
                continue;
            }
            catch (InterruptedException e) {
                Logger.info(new Object[0]);
                continue;
            }
            catch (SocketException e) {
                // Socket, index and other failures all set reconnect and close the connection, so
                // the next iteration waits for setConnection instead of reading.
                Logger.error(new Object[0]);
                reconnect = true;
                try {
                    this.connection.close();
                    continue;
                }
                catch (Exception closeError) {}
            }
            catch (ArrayIndexOutOfBoundsException e) {
                Logger.error(new Object[0]);
                reconnect = true;
                try {
                    this.connection.close();
                    continue;
                }
                catch (Exception closeError) {}
            }
            catch (Exception e) {
                Logger.error(new Object[0]);
                reconnect = true;
                try {
                    this.connection.close();
                    continue;
                }
                catch (Exception closeError) {}
            }
        }
        // This is reached only when SIPProvider.active or running has turned false.
        this.reading = false;
        Logger.error(new Object[]{connectionName});
    }
}
