/*
 * Runs on its own thread for a call, filling a 160-sample buffer from AudioRecord at 8 kHz.
 * sendFrame then splits the buffer into two 80-sample halves for the echo canceller, encodes them
 * and sends one RTP datagram to the remote address. sendFrame and setSendState share the DTMF
 * state and are synchronized, so a key press never changes it in the middle of a packet.
 * stopSending only clears the flag, and the recorder is released on every exit.
 */
package app.media;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.elvalio.itelmobiledialer.media.AudioInterface;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.signalling.StunConnector;
import com.elvalio.webrtc.apm.WebRTCApm;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketAddress;
import java.util.Random;

import logging.Logger;

/**
 * Microphone -> echo canceller -> gain -> encoder (by SIPProvider.codecType) -> RTP over the media
 * socket, one packet per 20 ms. While muted it sends silence; a DTMF key (setSendState) replaces
 * the voice with RFC 4733 telephone-event packets.
 */
public final class MediaDataSender extends Thread {
    public static final int SAMPLES_PER_PACKET = 160;
    /** Packets that carry a DTMF tone (100 ms) before its three end packets. */
    public static final int DTMF_TONE_PACKETS = 5;

    public volatile boolean muted;
    public volatile boolean running = true;
    public final DatagramSocket socket;
    public final SocketAddress remote;
    private final WebRTCApm apm = WebRTCApm.getInstance();
    /**
     * frame is the 10 ms half handed to the echo canceller. packet is reused for every datagram
     * and is sized for a 12-byte header plus two 80-byte halves.
     */
    private final short[] frame = new short[80];
    private final byte[] packet = new byte[12 + 2 * 80];
    /**
     * The SSRC and the starting sequence are random for each sender. The timestamp starts at 0 and
     * moves 160 per 20 ms voice packet.
     */
    private final int ssrc = new Random().nextInt();
    private int sequence = new Random().nextInt(0x10000);
    private int timestamp;
    private int dtmfEvent = -1;
    private int dtmfPackets;

    public MediaDataSender(DatagramSocket socket, SocketAddress remote) {
        super("MediaDataSender");
        this.socket = socket;
        this.remote = remote;
    }

    /** Sends a DTMF key: 0-9, 10 for '*', 11 for '#'. */
    public synchronized void setSendState(int event) {
        if (event >= 0 && event <= 11) {
            dtmfEvent = event;
            dtmfPackets = 0;
        }
    }

    @Override
    public void run() {
        // The buffer is at least 640 bytes, room for two packets of 16-bit samples, even when the
        // platform minimum is smaller.
        int size = Math.max(AudioRecord.getMinBufferSize(8000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT), 4 * SAMPLES_PER_PACKET);
        AudioRecord record = new AudioRecord(MediaRecorder.AudioSource.VOICE_COMMUNICATION, 8000,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, size);
        short[] pcm = new short[SAMPLES_PER_PACKET];
        try {
            record.startRecording();
            while (running) {
                int read = 0;
                while (read < pcm.length && running) {
                    int n = record.read(pcm, read, pcm.length - read);
                    // A negative count is an AudioRecord error, and returning here still releases
                    // the recorder in finally.
                    if (n < 0) {
                        return;
                    }
                    read += n;
                }
                // This check skips sending a half-filled buffer when the stop came during the
                // read.
                if (running) {
                    sendFrame(pcm);
                }
            }
        } catch (Exception e) {
            Logger.warn(e);
        } finally {
            record.release();
        }
    }

    public void stopSending() {
        running = false;
    }

    /** Sends one 20 ms packet made from 160 microphone samples. */
    public synchronized void sendFrame(short[] pcm) throws IOException {
        if (dtmfEvent >= 0) {
            sendDtmfPacket();
            return;
        }
        int codec = SIPProvider.codecType;
        // Codecs 8 and 9818 send payload type 8, codec 18 sends type 18, and anything else sends
        // type 0 with the u-law encoder. Types 0 and 8 add 80 bytes per half (packet length 172),
        // and type 18 adds 10 (length 32).
        int payloadType = codec == 8 || codec == 9818 ? 8 : codec == 18 ? 18 : 0;
        int length = 12;
        for (int half = 0; half < 2; half++) {
            System.arraycopy(pcm, half * 80, frame, 0, 80);
            apm.processCapture(frame);
            int gain = StunConnector.getStunInfo().terVoiceGain;
            if (gain > 1) {
                AudioPlaybackThread.applyGain(frame, 80, gain);
            }
            // Silence replaces the samples only after echo processing, so the canceller keeps
            // seeing the capture while muted.
            if (muted) {
                java.util.Arrays.fill(frame, (short) 0);
            }
            if (payloadType == 8) {
                ProfileInstallerImpl.packSamples(frame, packet, length);
                length += 80;
            } else if (payloadType == 18) {
                AudioInterface.getInstance().encode(frame, packet, length);
                length += 10;
            } else {
                PcmCodec.getInstance().encode(frame, 80, packet, length);
                length += 80;
            }
        }
        writeHeader(payloadType, false, timestamp);
        timestamp += SAMPLES_PER_PACKET;
        send(length);
    }

    private void sendDtmfPacket() throws IOException {
        dtmfPackets++;
        // Trace for one key: packets 1 to 5 carry durations 160 to 800, with the marker on packet
        // 1, and packets 6 to 8 set the end bit and repeat 800. All eight share one timestamp,
        // which then jumps by 8 x 160 = 1280.
        boolean end = dtmfPackets > DTMF_TONE_PACKETS;
        int duration = Math.min(dtmfPackets, DTMF_TONE_PACKETS) * SAMPLES_PER_PACKET;
        writeHeader(RtpMediaHandler.TELEPHONE_EVENT, dtmfPackets == 1, timestamp);
        packet[12] = (byte) dtmfEvent;
        packet[13] = (byte) ((end ? 0x80 : 0) | 10);
        packet[14] = (byte) (duration >> 8);
        packet[15] = (byte) duration;
        send(16);
        if (dtmfPackets == DTMF_TONE_PACKETS + 3) {
            dtmfEvent = -1;
            dtmfPackets = 0;
            timestamp += (DTMF_TONE_PACKETS + 3) * SAMPLES_PER_PACKET;
        }
    }

    private void writeHeader(int payloadType, boolean marker, int time) {
        // 0x80 sets version 2 with no padding, extension or CSRCs. The sequence wraps from 65535
        // to 0.
        packet[0] = (byte) 0x80;
        packet[1] = (byte) ((marker ? 0x80 : 0) | payloadType);
        packet[2] = (byte) (sequence >> 8);
        packet[3] = (byte) sequence;
        sequence = (sequence + 1) & 0xFFFF;
        for (int i = 0; i < 4; i++) {
            packet[4 + i] = (byte) (time >> (24 - 8 * i));
            packet[8 + i] = (byte) (ssrc >> (24 - 8 * i));
        }
    }

    private void send(int length) throws IOException {
        socket.send(new DatagramPacket(packet, 0, length, remote));
    }
}
