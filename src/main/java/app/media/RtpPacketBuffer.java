package app.media;

/** One received RTP packet: data[offset..offset+length) holds the header and the payload, which starts at headerLength. */
public final class RtpPacketBuffer {
    public final byte[] data;
    public final int offset;
    public final int length;
    /** Payload start (the header length), counted from offset. */
    public final int headerLength;
    public final int sequence;

    public RtpPacketBuffer(byte[] data, int offset, int length, int headerLength, int sequence) {
        this.data = data;
        this.offset = offset;
        this.length = length;
        this.headerLength = headerLength;
        this.sequence = sequence;
    }
}
