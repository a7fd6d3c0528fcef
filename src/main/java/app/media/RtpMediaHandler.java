package app.media;

import java.net.DatagramPacket;

/**
 * Takes the RTP packets the receiver threads read, checks and parses the header and puts a copy
 * into the player's jitter queue.
 */
public final class RtpMediaHandler {
    /** Frames played since the call connected (counted by the player). */
    public static int packetsSent;
    /** Frames lost on sequence gaps (counted by the player). */
    public static int packetsReceived;
    /** RFC 4733 telephone-event payload type; such packets carry no voice. */
    public static final int TELEPHONE_EVENT = 101;

    public final AudioPlaybackThread player;

    public RtpMediaHandler(AudioPlaybackThread player) {
        this.player = player;
    }

    /**
     * Parses an RTP packet: null when it is no RTP version 2 voice packet or too short. The result
     * holds its own copy of the bytes, with the payload start (header, CSRCs and extension) in headerLength
     * and trailing padding left out.
     */
    public static RtpPacketBuffer parse(byte[] data, int offset, int length) {
        if (length < 12 || (data[offset] & 0xC0) != 0x80) {
            return null;
        }
        if ((data[offset + 1] & 0x7F) == TELEPHONE_EVENT) {
            return null;
        }
        int header = 12 + 4 * (data[offset] & 0x0F);
        if ((data[offset] & 0x10) != 0) {
            if (length < header + 4) {
                return null;
            }
            header += 4 + 4 * (((data[offset + header + 2] & 0xFF) << 8) | (data[offset + header + 3] & 0xFF));
        }
        int end = length;
        if ((data[offset] & 0x20) != 0) {
            end -= data[offset + length - 1] & 0xFF;
        }
        if (end <= header) {
            return null;
        }
        int sequence = ((data[offset + 2] & 0xFF) << 8) | (data[offset + 3] & 0xFF);
        byte[] copy = new byte[end];
        System.arraycopy(data, offset, copy, 0, end);
        return new RtpPacketBuffer(copy, 0, end, header, sequence);
    }

    public void receive(DatagramPacket p) {
        RtpPacketBuffer packet = parse(p.getData(), p.getOffset(), p.getLength());
        if (packet != null) {
            player.jitterQueue.enqueue(packet);
        }
    }
}
