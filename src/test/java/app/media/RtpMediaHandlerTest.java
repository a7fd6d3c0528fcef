/*
 * Unit checks of RtpMediaHandler.parse. The header length must include the CSRCs and the
 * extension, padding must be left out of the length, and the sequence must be read big-endian. A
 * version other than 2, telephone events and packets with no payload must give null.
 */
package app.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class RtpMediaHandlerTest {
    private static byte[] packet(int first, int payloadType, int sequence, int size) {
        byte[] p = new byte[size];
        p[0] = (byte) first;
        p[1] = (byte) payloadType;
        p[2] = (byte) (sequence >> 8);
        p[3] = (byte) sequence;
        return p;
    }

    @Test
    public void headerLengthCountsCsrcsAndExtensionAndPaddingIsLeftOut() {
        // Sequence 0xFFFE checks that the sequence is read unsigned.
        RtpPacketBuffer plain = RtpMediaHandler.parse(packet(0x80, 0, 0xFFFE, 172), 0, 172);
        assertEquals(12, plain.headerLength);
        assertEquals(172, plain.length);
        assertEquals(0xFFFE, plain.sequence);

        // Two CSRCs, an extension of one word, 3 bytes of padding, at offset 5 of the buffer.
        byte[] p = new byte[5 + 12 + 8 + 8 + 160 + 3];
        // First byte 0xB2 is binary 1011 0010: version 2, padding bit, extension bit and a CSRC
        // count of 2.
        System.arraycopy(packet(0xB2, 8, 7, 12), 0, p, 5, 12);
        // Sets the low byte of the extension's length field to 1, so the extension takes 4 header
        // bytes plus one 4-byte word, 8 bytes in all.
        p[5 + 20 + 3] = 1;
        // The last byte, 3, is the padding count and is subtracted from the length.
        p[p.length - 1] = 3;
        RtpPacketBuffer extended = RtpMediaHandler.parse(p, 5, p.length - 5);
        assertEquals(12 + 8 + 8, extended.headerLength);
        assertEquals(12 + 8 + 8 + 160, extended.length);
        assertEquals(7, extended.sequence);
    }

    @Test
    public void rejectsOtherVersionsEventsAndPacketsWithoutPayload() {
        // 0x40 is RTP version 1.
        assertNull(RtpMediaHandler.parse(packet(0x40, 0, 1, 172), 0, 172));
        assertNull(RtpMediaHandler.parse(packet(0x80, RtpMediaHandler.TELEPHONE_EVENT, 1, 16), 0, 16));
        // Only 12 header bytes with no payload after them.
        assertNull(RtpMediaHandler.parse(packet(0x80, 0, 1, 12), 0, 12));
        // 0x81 declares one CSRC, so the header needs 16 bytes and a 14-byte packet is too short.
        assertNull(RtpMediaHandler.parse(packet(0x81, 0, 1, 14), 0, 14));
    }
}
