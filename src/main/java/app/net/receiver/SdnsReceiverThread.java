/*
 * Pulls media packets over HTTP. Each pass of run reads one whole response from a connection that
 * another thread supplies, keeps the text found by extractData, decodes it with AppUtil.decode
 * into a DatagramPacket and passes that to the RtpMediaHandler. A connection serves one pass only:
 * the finally block disconnects and clears it, so the loop then waits on this thread's monitor
 * until a new one is assigned and notify is called. While the provider pauses receiving, the loop
 * drives the playback thread's decodeAndPlay instead.
 */
package app.net.receiver;

import logging.Logger;
import app.media.AudioPlaybackThread;
import app.media.RtpMediaHandler;

import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.util.AppUtil;
import com.elvalio.itelmobiledialer.util.ByteArray;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.DatagramPacket;

import java.net.HttpURLConnection;

public final class SdnsReceiverThread extends Thread {

    /**
     * Shared by all instances and incremented before use, so the first thread is named
     * ReceiverThreadSDNS_1, the second ReceiverThreadSDNS_2.
     */
    public static int threadCount = 0;
    /**
     * Volatile so that writes made by other threads are seen by the run loop; running keeps the
     * loop alive, and paused or a null connection make it wait.
     */
    public volatile boolean running, paused;
    /**
     * Assigned by another thread before it calls notify; run reads one response from it, then
     * disconnects it and sets it back to null.
     */
    public HttpURLConnection connection = null;
    public final SIPProvider provider;
    public final AudioPlaybackThread playbackThread;
    public final RtpMediaHandler packetSink;

    static {
        System.currentTimeMillis();
    }

    public SdnsReceiverThread(SIPProvider provider, AudioPlaybackThread playbackThread, RtpMediaHandler packetSink){
        super("ReceiverThreadSDNS" + "_" + (++threadCount));

        this.provider = provider;
        this.playbackThread = playbackThread;
        this.packetSink = packetSink;
        running = true;
        // Starts paused, so run blocks until a connection has been supplied.
        paused = true;

        boolean flag = SIPProvider.debug;
    }

    // joins the "data" values found in the response text
    static public String extractData(String input){
        // The pattern matches a pair of adjacent double quotes. Input without that pair gives a
        // single piece, which the loop skips, so the result is empty.
        String[] lines = input.split("\\\"\"");
        String out="";
        // The last piece is never read, because it holds only the text after the final delimiter.
        for(int x=0;x<lines.length-1;++x){
            // The offset 11 is the length of the marker being searched for, so each copy starts
            // just after it, and the end index drops the piece's final character.
            out+=(lines[x].substring(lines[x].indexOf("\"data\": \"\\\"")+11, lines[x].length()-1));
        }
        return out;
    }

    public final void run() {
        // Raises this thread to Android's urgent-audio priority for the whole loop.
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
        BufferedReader reader;
        running = true;
        // 1600 bytes sizes both the packet buffer and the ByteArray that holds each payload.
        byte[] buffer = new byte[1600];
        DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
        ByteArray data = new ByteArray(buffer.length);
        boolean flag = SIPProvider.debug;
        while (running) {
            boolean flag1 = SIPProvider.debug;
            // When the provider pauses receiving, no network work is done; buffered audio is
            // played on this thread and the loop repeats without waiting.
            if (this.provider.receivingPaused) {
                this.playbackThread.decodeAndPlay();
            } else {
                StringBuilder stringBuilder;
                // This waits until another thread assigns connection, clears paused and calls
                // notify on this thread. The check runs under that monitor, so the notify is not
                // lost.
                synchronized (this) {
                    if (this.paused || this.connection == null) {
                        try {
                            this.wait();
                        } catch (Exception exception) {
                            exception.printStackTrace();
                            boolean flag2 = SIPProvider.debug;
                        }
                        // Checked again after waking, so a pause raised during the wait sends the
                        // loop back to playback instead of reading.
                        if (this.provider.receivingPaused) {
                            continue;
                        }
                    }
                }
                try {
                    reader = null;
                    try {
                        // The IOException is rethrown so the outer catch ends this pass and the
                        // finally block releases the connection.
                        reader = new BufferedReader(new InputStreamReader(new BufferedInputStream(this.connection.getInputStream())));
                    } catch (IOException e) {
                        e.printStackTrace();
                        throw e;
                    }
                    String line;
                    stringBuilder = new StringBuilder();
                    try {
                        while (true)
                        {
                            if ((line = reader.readLine()) == null) break;
                            stringBuilder.append(line).append("\n");
                        }
                    } catch (Exception ex) {
                        // A failed read delivers nothing: the catch below ends the pass.
                        ex.printStackTrace();
                        throw ex;
                    }
                    Logger.debug(stringBuilder.toString());
                    String payload = extractData(stringBuilder.toString());
                    Logger.debug(payload);
                    // getBytes uses the platform default charset.
                    data.copy(payload.getBytes());
                    Logger.debug(data.toString());
                    // Decoding happens inside data.arr, and the returned length becomes the packet
                    // length.
                    data.length = AppUtil.decode(data.arr, 0, data.length);
                    Logger.debug();
                    packet.setData(data.arr);
                    packet.setLength(data.length);

                    boolean flag3 = SIPProvider.debug;
                    // The packet length is the decoded length, not the 1600-byte buffer size.
                    packetSink.receive(packet);
                } catch (Exception e2) { e2.printStackTrace(); boolean flag3 = SIPProvider.debug; } finally {
                    try {
                        if (this.connection != null) {
                            this.connection.disconnect();
                        }
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                    // Cleared even when disconnect throws, so the next pass waits for a fresh
                    // connection unless receiving is paused.
                    this.connection = null;
                }
            }
        }
        paused = true;
    }
}
