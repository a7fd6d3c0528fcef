package com.elvalio.itelmobiledialer.protocol.builder;

/**
 * The QUIC-style signalling receiver's packet decoding (TunnelReceiverThread's QUIC constructor). Its
 * algorithm is not in the tree, so this stand-in passes each datagram on unchanged.
 */
public final class QuicPacketProcessor {
    public void init() {
    }

    /** The decoded length of data[offset, offset + length): here length, the bytes unchanged. */
    public int decode(byte[] data, int offset, int length) {
        return length;
    }
}
