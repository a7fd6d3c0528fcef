/*
 * A single playback thread takes packets from a jitter queue and cuts each payload into codec
 * frames. Each frame is decoded into a shared PCM buffer, amplified if set, written to an 8 kHz
 * mono 16-bit voice-call AudioTrack, and passed to the WebRTC playback processor. The constructor
 * starts the thread itself, so building the instance is enough to begin draining the queue. run,
 * processFrame and decodeAndPlay share pcmBuffer and pcmOffset, and the static lastSequence
 * carries sequence state from one packet to the next.
 */
package app.media;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Process;

import com.elvalio.itelmobiledialer.media.AudioInterface;
import com.elvalio.itelmobiledialer.media.PriorityPacketQueue;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.signalling.StunConnector;
import com.elvalio.webrtc.apm.WebRTCApm;

import logging.Logger;

public final class AudioPlaybackThread extends Thread {
    /**
     * -1 means no packet has been fully played yet. It is set only once a packet's payload is used
     * up, and it drives gap and late-packet detection in run.
     */
    public static volatile int lastSequence = -1;
    public static AudioPlaybackThread player;
    /**
     * The default of 100 is replaced by 30 or 20 whenever an instance is built.
     */
    public static int packetTime = 100;
    public final AudioInterface audioDecoder;
    public final WebRTCApm apm;
    /**
     * Takes a copy of each incoming frame only when that frame fits in its 800 bytes.
     */
    public final byte[] frameBuffer;
    public final PriorityPacketQueue jitterQueue;
    public final AudioManager audioManager;
    public final SIPProvider provider;
    public final PcmCodec primaryCodec;
    public final ProfileInstallerImpl secondaryCodec;
    public AudioTrack audioTrack;
    public volatile boolean running;
    public byte[] pendingData;
    /**
     * Output position passed to the decoder. It is reset to 0 after every frame, so each decode
     * writes from the start of pcmBuffer.
     */
    public int pcmOffset;
    public int pendingLength;
    /**
     * Only the first 80 samples are played per frame: 80 samples at 8000 Hz is 10 ms.
     */
    public final short[] pcmBuffer;
    /**
     * Counts the 10-byte and 2-byte frames of the last packet. When a sequence gap is seen, this
     * count is added to RtpMediaHandler.packetsReceived.
     */
    public int underrunCount;
    /**
     * Cursor into pendingData used by decodeAndPlay.
     */
    public int readPosition;

    public AudioPlaybackThread(SIPProvider provider) {
        super("MediaDataPlayer");
        this.frameBuffer = new byte[800];
        this.pendingLength = 0;
        this.readPosition = 0;
        this.pcmOffset = 0;
        this.pcmBuffer = new short[480];
        this.provider = provider;
        audioManager = (AudioManager) provider.context.getSystemService(Context.AUDIO_SERVICE);
        apm = WebRTCApm.getInstance();
        audioDecoder = AudioInterface.getInstance();
        primaryCodec = PcmCodec.getInstance();
        secondaryCodec = ProfileInstallerImpl.getInstance();
        float maxVolume = AudioTrack.getMaxVolume();
        // The track gets twice this minimum buffer, in streaming mode.
        int minBufferSize = AudioTrack.getMinBufferSize(8000, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
        this.audioTrack = new AudioTrack(AudioManager.STREAM_VOICE_CALL, 8000, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, 2 * minBufferSize, AudioTrack.MODE_STREAM);
        this.running = false;
        this.audioTrack.setStereoVolume(maxVolume, maxVolume);
        // Jitter buffer length from STUN info, passed to the queue as its third argument.
        int delay = StunConnector.getStunInfo().jitterBufferLength;
        // This overwrites the static packetTime: 30 without a media encode extension, 20 with one.
        // It is the queue's first argument.
        if (StunConnector.getStunInfo().mediaEncodeExtension == null || StunConnector.getStunInfo().mediaEncodeExtension.isEmpty()) {
            packetTime = 30;
        } else {
            packetTime = 20;
        }
        this.jitterQueue = new PriorityPacketQueue(packetTime, 800, delay);
        // start() runs last, so every final field is already assigned when run() begins.
        start();
    }

    /**
     * Clamps instead of wrapping. With gain 2, high is 16383.5 and low is -16384: 20000 becomes
     * 32767, 10000 becomes 20000, and -16384 becomes exactly -32768.
     */
    public static void applyGain(short[] samples, int count, double gain) {
        double low = -32768.0d / gain;
        double high = 32767.0d / gain;

        for (int i = 0; i < count; i++) {
            double val = samples[i];
            if (val > high) {
                samples[i] = Short.MAX_VALUE;
            } else if (val < low) {
                samples[i] = Short.MIN_VALUE;
            } else {
                samples[i] = (short) (val * gain);
            }
        }
    }

    /**
     * The method lock and the inner block use the same class monitor. The first caller's provider
     * is kept, and later provider arguments are ignored.
     */
    public static synchronized AudioPlaybackThread getInstance(SIPProvider provider) {
        synchronized (AudioPlaybackThread.class) {
            if (player == null) {
                player = new AudioPlaybackThread(provider);
            }
            return player;
        }
    }

    /**
     * Does nothing while pendingData is null. Otherwise it decodes one 10-byte frame at
     * readPosition, after a 5 ms pause, and loops through pendingData.
     */
    public final void decodeAndPlay() {
        if (pendingData != null) {
            try {
                Thread.sleep(5);
            } catch (Exception e) {
            }

            audioDecoder.decode(pendingData, readPosition, 10, pcmBuffer, pcmOffset);
            audioTrack.write(pcmBuffer, 0, 80);
            apm.processPlayback(pcmBuffer);
            int nextPosition;
            // Wraps to the start once fewer than 20 bytes remain past the cursor. With
            // pendingLength 30 the cursor goes 0, 10, 20, then back to 0.
            if (readPosition >= pendingLength - 10)
                nextPosition = 0;
            else
                nextPosition = readPosition + 10;
            readPosition = nextPosition;
            pcmOffset = 0;
            // Starts the track if it is not already playing.
            if (audioTrack.getPlayState() != AudioTrack.PLAYSTATE_PLAYING) {
                audioTrack.play();
            }
        }
    }

    public final void processFrame(byte[] inputData, int offset, int length) {
        Logger.verbose(new Object[0]);
        // Out-of-range frames are not copied, but they are still decoded from inputData below.
        if (length <= frameBuffer.length && length + offset <= inputData.length) {
            System.arraycopy(inputData, offset, frameBuffer, 0, length);
        }

        // While PlaybackSuppressor.enabled is set, no decoding or playback happens, and no count
        // is kept.
        if (!PlaybackSuppressor.enabled) {
            try {
                synchronized (RtpMediaHandler.class) {
                    // Updated under the class lock that also guards packetsReceived.
                    RtpMediaHandler.packetsSent = 1 + RtpMediaHandler.packetsSent;  //packetsSent++
                }
                if (SIPProvider.codecType == 120) {
                    // No decoder for this codec on this path; the exception is caught below.
                    throw null;
                } else if (SIPProvider.codecType == 18) {
                    audioDecoder.decode(inputData, offset, length, pcmBuffer, pcmOffset);
                } else if (SIPProvider.codecType == 8) {
                    secondaryCodec.unpackShorts(offset, pcmBuffer, length, inputData);
                } else if (SIPProvider.codecType == 0) {
                    primaryCodec.decode(offset, pcmBuffer, length, inputData);
                } else if (length == 10) {
                    audioDecoder.decode(inputData, offset, length, pcmBuffer, pcmOffset);
                } else if (SIPProvider.codecType == 9818) {
                    secondaryCodec.unpackShorts(offset, pcmBuffer, length, inputData);
                } else if (SIPProvider.codecType == 9018) {
                    primaryCodec.decode(offset, pcmBuffer, length, inputData);
                }

                ++pcmOffset;
                // Gain is applied only when it is above 1, to the 80 samples that are played.
                if (StunConnector.getStunInfo().orgVoiceGain > 1) {
                    applyGain(pcmBuffer, 80, StunConnector.getStunInfo().orgVoiceGain);
                }

                // A frame that arrives while the track is not playing is not written. The play()
                // call below starts the track for later frames.
                if (audioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
                    audioTrack.write(pcmBuffer, 0, 80);
                    apm.processPlayback(pcmBuffer);
                }
                // Mute pauses the track rather than writing silence.
                if (provider.mute) {
                    audioTrack.pause();
                } else if (audioTrack.getPlayState() != AudioTrack.PLAYSTATE_PLAYING) {
                    audioTrack.play();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Reset outside the try, so it happens even after a decoder exception.
            pcmOffset = 0;
        }
    }

    @Override
    public final void run() {
        this.running = true;
        // Raises this thread to urgent-audio priority before the loop.
        Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);
        RtpPacketBuffer packet = null;

        while (this.running) {
            long startTime = System.currentTimeMillis();
            try {
                // A failed dequeue counts as null, and the loop simply polls again.
                packet = this.jitterQueue.dequeue();
            } catch (Exception e) {
                e.printStackTrace();
                packet = null;
            }

            if (packet != null) {
                int sequence = packet.sequence;
                int offset = packet.offset;
                // packet.headerLength is used as the payload start within the packet.
                int readOffset = packet.headerLength;
                int length = packet.length;
                int readLength;
                // For codec 120 the whole payload goes in one call, with no sequence checks, and
                // lastSequence is left unchanged.
                if (SIPProvider.codecType == 120) {
                    readLength = length - readOffset;
                    try {
                        SIPProvider.receivedMediaBytes += readLength;
                        if (readLength > 0) {
                            processFrame(packet.data, offset + readOffset, readLength);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // A gap, meaning the sequence is not lastSequence + 1, adds the previous
                    // packet's small-frame count.
                    if (!(lastSequence == -1 || sequence == lastSequence + 1)) {
                        readLength = underrunCount;
                        synchronized (RtpMediaHandler.class) {
                            RtpMediaHandler.packetsReceived += readLength;
                        }
                    }
                    // Duplicates and packets up to 9 behind are dropped. With lastSequence 100, 95
                    // is dropped, while 85 is played as new.
                    if (sequence <= lastSequence && sequence > lastSequence - 10) {
                        Logger.warn(new Object[0]);
                    } else {
                        underrunCount = 0;
                        SIPProvider.receivedMediaBytes += length - readOffset;
                        while (true) {
                            // Waits here while the codec is switched to 120.
                            if (SIPProvider.codecType == 120) {
                                continue;
                            }
                            // Needs at least 80 bytes left. Codec 18 always uses the 10-byte path
                            // below.
                            if (readOffset + 79 < length && SIPProvider.codecType != 18) {
                                processFrame(packet.data, offset + readOffset, 80);
                                readOffset += 80;
                                continue;
                            }
                            // Example for codec 18 with a 24-byte payload: two 10-byte frames,
                            // then two 2-byte frames, leaving underrunCount at 4.
                            if (readOffset + 9 < length) {
                                processFrame(packet.data, offset + readOffset, 10);
                                readOffset += 10;
                                ++underrunCount;
                                continue;
                            }
                            // Fewer than 2 bytes left ends the packet and records its sequence.
                            if (readOffset + 1 >= length) {
                                lastSequence = packet.sequence;
                                break;
                            }
                            // Remaining bytes go in 2-byte frames.
                            processFrame(packet.data, offset + readOffset, 2);
                            readOffset += 2;
                            ++underrunCount;
                        }
                    }
                }
            }
        }
    }
}
