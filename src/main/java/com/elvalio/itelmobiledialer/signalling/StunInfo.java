package com.elvalio.itelmobiledialer.signalling;

import com.elvalio.itelmobiledialer.util.ByteArray;

import java.util.ArrayList;
import java.util.List;

/** The discovered server settings (one object, reached as StunConnector.getStunInfo() and SipSettings.getStunInfo()). */
public class StunInfo {
    /** Packets the jitter queue holds back before playing. */
    public int jitterBufferLength;
    /** Media framing extension ("504".."508"); empty for plain RTP. */
    public String mediaEncodeExtension = "";
    /** Playback gain (far party), set by the call screen. */
    public int orgVoiceGain;
    /** Microphone gain, set by the call screen. */
    public int terVoiceGain;
    /** The server takes SMS. */
    public boolean SMS;
    public boolean IM;
    public boolean RATE;
    public String SWITCH_IP = "";
    public int SWITCH_PORT;
    public int switchIPInt;
    public int rateServerIP;
    public int rateServerPort;
    public int enableSocialBypass;
    public int headerLength;
    /** Signalling framing extension ("0" plain UDP; "110"/"116" the stream transports). */
    public String signalingExtension = "0";
    public ByteArray IVR_EXTENSION = new ByteArray();
    public ByteArray VOICE_MAIL_EXTENSION = new ByteArray();
    public ByteArray SUPPORT_EXTENSION = new ByteArray();
    public final List<String> accessNumbers = new ArrayList<>();
    public final List<String> languageId = new ArrayList<>();
    public final List<String> language = new ArrayList<>();
    public final List<String> country = new ArrayList<>();

    public String getCurrentSignalingExtension() {
        return signalingExtension;
    }

    public int getHeaderLength() {
        return headerLength;
    }

    /** The RTP header ahead of each media payload (RtpMediaHandler.parse reads 12 bytes). */
    public int getRtpHeaderLength() {
        return 12;
    }

    /** The header that PingThread's record carries; its value is not in the tree, so it is empty. */
    public final ByteArray HEADER = new ByteArray();
    /** Addresses that the ping's reply is sent from (PingThread only reads then); nothing fills them. */
    public final List<String> signallingReplySendingAddress = new ArrayList<>();

    public boolean isSwitchIpIntAndPortInvalid() {
        return SWITCH_IP.length() == 0 || SWITCH_PORT <= 0 || SWITCH_PORT > 65535;
    }

    public boolean invalidSwitchIpAndPort() {
        return isSwitchIpIntAndPortInvalid();
    }

    /** Forgets the discovered settings, so the next start discovers them again. */
    public void reset() {
        SWITCH_IP = "";
        SWITCH_PORT = 0;
        switchIPInt = 0;
    }

    /** The stream port is SWITCH_PORT + 22 instead of + 1 (the XOR-encoded stream). */
    public boolean useXorEncoding;
    /** Host names the TLS stream names in its handshake (server name indication). */
    public final List<String> duSignallingDomain = new ArrayList<>();
    public final com.elvalio.itelmobiledialer.protocol.ProtocolInfo signalingProtocol = new com.elvalio.itelmobiledialer.protocol.ProtocolInfo();

    public com.elvalio.itelmobiledialer.protocol.ProtocolInfo getCurrentSignalingProtocol() {
        return signalingProtocol;
    }
}
