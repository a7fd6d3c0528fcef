package com.elvalio.webrtc.apm;

/**
 * STAND-IN for the echo canceller / audio processing module. On Android the app runs it through
 * native code that is not part of this source, and no Java build of it is served for Android from
 * Maven Central. This stand-in passes audio through unchanged: the far-end frames it is fed are
 * dropped and captured frames are left as they are (no echo cancelling, no noise suppression).
 */
public final class WebRTCApm {
    private static WebRTCApm instance;

    public static synchronized WebRTCApm getInstance() {
        if (instance == null) {
            instance = new WebRTCApm();
        }
        return instance;
    }

    /** Far-end reference: one 10 ms frame (80 samples at 8 kHz) just played. */
    public void processPlayback(short[] pcm) {
    }

    /** Near-end: one 10 ms microphone frame, processed in place. */
    public void processCapture(short[] pcm) {
    }
}
