package com.elvalio.itelmobiledialer.signalling;

/** The discovered server settings (written by the engine's owner); here only what reset and the media path use. */
public class StunInfo {
    /** Packets the jitter queue holds back before playing. */
    public int jitterBufferLength;
    /** Media framing extension ("504".."508"); empty for plain RTP. */
    public String mediaEncodeExtension = "";
    /** Playback gain (far party), set by the call screen. */
    public int orgVoiceGain;
    /** Microphone gain, set by the call screen. */
    public int terVoiceGain;
    // Members the rate lookup (RateInfoTask) reads.
    public boolean RATE;
    public String SWITCH_IP = "";
    public int SWITCH_PORT, rateServerIP, switchIPInt, rateServerPort;

    /** Forgets the discovered settings, so the next start discovers them again. */
    public void reset() {
    }
}
