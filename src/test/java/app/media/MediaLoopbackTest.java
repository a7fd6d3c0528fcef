/*
 * Drives the media path over real loopback sockets. A fake microphone feeds MediaController, and
 * each datagram the far socket receives is handed back to RtpMediaHandler; the checks cover packet
 * size, payload type, the played sample, mute and DTMF. Two further cases feed ReceiverThread and
 * TunnelReceiverThread with UDP, TCP and tunnel streams. They watch
 * AudioPlaybackThread.lastSequence to see each packet played. Static state such as codecType,
 * callState, lastSequence and the jitter queue is set before each case, and callState is restored
 * afterwards.
 */
package app.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.media.AudioManager;

import com.elvalio.itelmobiledialer.signalling.SIPProvider;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;

import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;

import app.net.receiver.ReceiverThread;
import app.net.receiver.TunnelReceiverThread;
import app.socket.SslClient;

/** Microphone -> MediaDataSender -> UDP on loopback -> RtpMediaHandler -> jitter queue -> player's u-law decoder. */
@RunWith(RobolectricTestRunner.class)
public class MediaLoopbackTest {
    private static final short LEVEL = 1000;

    @After
    public void clearMicrophone() {
        // Removes the fake microphone so later cases do not read from it.
        ShadowAudioRecord.clearSource();
    }

    /** A microphone that hears a steady level, 20 ms a read. */
    public static void hearSteadyLevel() {
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                try {
                    // The 20 ms sleep paces reads like live capture; an interrupted read returns 0
                    // samples.
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    return 0;
                }
                Arrays.fill(data, offset, offset + size, LEVEL);
                return size;
            }
        });
    }

    @Test
    public void voiceMuteAndDtmfTravelThroughTheMediaPath() throws Exception {
        hearSteadyLevel();
        SIPProvider.codecType = 0;
        SIPProvider provider = new SIPProvider();
        provider.context = RuntimeEnvironment.getApplication();
        MediaController media = new MediaController(provider);
        AudioManager audio = (AudioManager) provider.context.getSystemService(Context.AUDIO_SERVICE);
        InetAddress loopback = InetAddress.getLoopbackAddress();
        try (DatagramSocket far = new DatagramSocket(0, loopback); DatagramSocket near = new DatagramSocket(0, loopback)) {
            far.setSoTimeout(3000);
            media.startMedia(near, far.getLocalSocketAddress());
            // Starting media must switch the audio mode to in-communication; the check after the
            // finally block expects normal mode again once stopMedia has run.
            assertEquals(AudioManager.MODE_IN_COMMUNICATION, audio.getMode());
            DatagramPacket packet = new DatagramPacket(new byte[1600], 1600);

            short[] expected = new short[1];
            byte[] encoded = new byte[1];
            // Encoding and decoding LEVEL once gives exactly the value the player should output
            // after u-law quantisation.
            PcmCodec.getInstance().encode(new short[]{LEVEL}, 1, encoded, 0);
            PcmCodec.getInstance().decode(0, expected, 1, encoded);
            int played = RtpMediaHandler.packetsSent;
            // Keeps echoing until at least six more packets are counted than before, so the player
            // has had time to decode real media.
            echoUntil(far, packet, media.handler, () -> RtpMediaHandler.packetsSent >= played + 6);
            // A 12-byte RTP header plus 160 payload bytes, one byte per u-law sample.
            assertEquals(12 + 160, packet.getLength());
            // The mask drops the marker bit, leaving the 7-bit payload type, which must be 0.
            assertEquals(0, packet.getData()[1] & 0x7F);
            assertEquals(expected[0], media.player.pcmBuffer[79]);

            provider.mediaSender.muted = true;
            // After muting, echoing goes on until the played sample at index 79 drops to 0.
            echoUntil(far, packet, media.handler, () -> media.player.pcmBuffer[79] == 0);

            // From here the loop reads until a telephone-event packet has its end bit (0x80 of
            // byte 13) set. Byte 12 of each event packet must be 11, and parse must return null
            // for it.
            provider.mediaSender.setSendState(11);
            int events = 0;
            while (true) {
                far.receive(packet);
                if ((packet.getData()[1] & 0x7F) == RtpMediaHandler.TELEPHONE_EVENT) {
                    events++;
                    assertEquals(11, packet.getData()[12]);
                    assertNull(RtpMediaHandler.parse(packet.getData(), 0, packet.getLength()));
                    if ((packet.getData()[13] & 0x80) != 0) {
                        break;
                    }
                }
            }
            // The count includes the final, end-flagged packet.
            assertEquals(MediaDataSender.DTMF_TONE_PACKETS + 1, events);
        } finally {
            media.stopMedia();
        }
        assertEquals(AudioManager.MODE_NORMAL, audio.getMode());
    }

    private static void echoUntil(DatagramSocket far, DatagramPacket packet, RtpMediaHandler handler,
                                  java.util.function.BooleanSupplier done) throws Exception {
        // Besides this five-second deadline, each receive is bounded by the far socket's
        // three-second timeout.
        long end = System.currentTimeMillis() + 5000;
        while (!done.getAsBoolean()) {
            assertTrue("media did not arrive in time", System.currentTimeMillis() < end);
            // The length is reset to 1600 because each receive shrinks it to the size of the last
            // datagram.
            packet.setLength(1600);
            far.receive(packet);
            handler.receive(packet);
            Thread.sleep(5);
        }
    }

    private static byte[] rtp(int sequence) {
        // 0x80 sets RTP version 2 with payload type 0; only the low byte of the sequence is set,
        // so sequences above 255 would wrap.
        byte[] p = new byte[12 + 160];
        p[0] = (byte) 0x80;
        p[3] = (byte) sequence;
        return p;
    }

    private static RtpMediaHandler freshHandler() {
        SIPProvider.codecType = 0;
        SIPProvider provider = new SIPProvider();
        provider.context = RuntimeEnvironment.getApplication();
        AudioPlaybackThread player = AudioPlaybackThread.getInstance(provider);
        // Clears the player's jitter queue and resets the static lastSequence to -1, so
        // awaitPlayed sees only packets sent in this case.
        player.jitterQueue.clear();
        AudioPlaybackThread.lastSequence = -1;
        return new RtpMediaHandler(player);
    }

    private static void awaitPlayed(int sequence) throws InterruptedException {
        // Polls up to 100 times at 20 ms, about two seconds, before the final assertion.
        for (int i = 0; i < 100 && AudioPlaybackThread.lastSequence != sequence; i++) {
            Thread.sleep(20);
        }
        assertEquals(sequence, AudioPlaybackThread.lastSequence);
    }

    @Test
    public void udpReceiverReadsEveryDatagramOfItsSocket() throws Exception {
        RtpMediaHandler handler = freshHandler();
        ReceiverThread receiver = new ReceiverThread("ReceiverThreadUDP");
        receiver.provider = new SIPProvider();
        receiver.playbackThread = handler.player;
        receiver.mediaHandler = handler;
        int state = SIPProvider.callState;
        // callState is forced to _200_OK for this case and put back in the finally block.
        SIPProvider.callState = com.elvalio.itelmobiledialer.util.CallState._200_OK;
        InetAddress loopback = InetAddress.getLoopbackAddress();
        try (DatagramSocket near = new DatagramSocket(0, loopback); DatagramSocket far = new DatagramSocket(0, loopback)) {
            java.net.SocketAddress to = near.getLocalSocketAddress();
            receiver.attachUdpSocket(near, "key");
            receiver.start();
            for (int sequence = 1; sequence <= 3; sequence++) {
                // The datagram ends at the "###" marker.
                byte[] p = Arrays.copyOf(rtp(sequence), 12 + 160 + 3);
                Arrays.fill(p, 12 + 160, p.length, (byte) '#');
                far.send(new DatagramPacket(p, p.length, to));
                awaitPlayed(sequence);
            }
        } finally {
            receiver.running = false;
            SIPProvider.callState = state;
        }
    }

    @Test
    public void streamReceiversTakeALengthSplitAcrossReadsAndStopAtTheEnd() throws Exception {
        RtpMediaHandler handler = freshHandler();
        SIPProvider provider = new SIPProvider();
        ReceiverThread tcp = new ReceiverThread(provider, handler.player, handler);
        TunnelReceiverThread tls = new TunnelReceiverThread(provider, handler.player, handler, 3);
        try (ServerSocket server = new ServerSocket(0, 2, InetAddress.getLoopbackAddress())) {
            // Each accept follows its own connect, so tcpFar and tlsFar pair up with the TCP and
            // tunnel receivers respectively.
            tcp.attachTcpSocket(new Socket(server.getInetAddress(), server.getLocalPort()), 0);
            Socket tcpFar = server.accept();
            SslClient client = new SslClient();
            client.socket = new Socket(server.getInetAddress(), server.getLocalPort());
            tls.setSecureConnection(client, 0);
            Socket tlsFar = server.accept();
            tcp.start();
            tls.start();
            int sequence = 1;
            for (Socket far : new Socket[]{tcpFar, tlsFar}) {
                // Header and the length's first byte, then its second byte and the payload.
                byte[] p = rtp(sequence);
                OutputStream out = far.getOutputStream();
                out.write(p, 0, 12);
                out.write(0);
                out.flush();
                Thread.sleep(100);
                // The length bytes 0 and 160 make 0x00A0 = 160, split across the 100 ms pause.
                out.write(160);
                out.write(p, 12, 160);
                out.flush();
                awaitPlayed(sequence++);
            }
            // A record too long for the buffer, cut off by the end of the stream.
            byte[] cut = new byte[12 + 2 + 100];
            // Length bytes 0x07 0x00 make 1792, far more than the 100 bytes that follow; once the
            // stream closes, the tunnel receiver must end up paused.
            cut[12] = 0x07;
            tlsFar.getOutputStream().write(cut);
            tlsFar.close();
            // Waits up to about two seconds for the receiver to set paused.
            for (int i = 0; i < 100 && !tls.paused; i++) {
                Thread.sleep(20);
            }
            assertTrue(tls.paused);
            tcpFar.close();
        } finally {
            tcp.running = false;
            tls.running = false;
        }
    }
}
