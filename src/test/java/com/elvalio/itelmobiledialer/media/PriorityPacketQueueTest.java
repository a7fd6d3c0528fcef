/*
 * Tests PriorityPacketQueue with RtpPacketBuffer packets. One test checks the release order by RTP
 * sequence number across the wrap from 65535 to 0. The other checks that dequeue blocks until a
 * second thread enqueues a packet.
 */
package com.elvalio.itelmobiledialer.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import app.media.RtpPacketBuffer;

import org.junit.Test;

public class PriorityPacketQueueTest {
    private static RtpPacketBuffer packet(int sequence) {
        // Packets made here differ only in their sequence number.
        return new RtpPacketBuffer(new byte[172], 0, 172, 12, sequence);
    }

    @Test
    public void releasesBySequenceAcrossTheWrapAfterTheDelay() throws Exception {
        PriorityPacketQueue queue = new PriorityPacketQueue(20, 800, 2);
        queue.enqueue(packet(1));
        queue.enqueue(packet(65535));
        // With only two packets queued, this queue does not yet hand one out.
        assertNull(queue.dequeue());
        queue.enqueue(packet(0));
        queue.enqueue(new RtpPacketBuffer(new byte[900], 0, 900, 12, 2));
        // 65535 comes out before 0 and 1, so sequences are ordered across the 16-bit wrap, not by
        // plain value.
        assertEquals(65535, queue.dequeue().sequence);
        assertEquals(0, queue.dequeue().sequence);
        assertEquals(1, queue.dequeue().sequence);
        // After 65535, 0 and 1, nothing more is released in this test.
        assertNull(queue.dequeue());
    }

    @Test
    public void dequeueWaitsForAPacket() throws Exception {
        PriorityPacketQueue queue = new PriorityPacketQueue(2000, 800, 0);
        // The packet arrives about 50 ms later on another thread, so the dequeue below has to wait
        // for it rather than return null.
        new Thread(() -> {
            try {
                Thread.sleep(50);
            } catch (InterruptedException ignored) {
            }
            queue.enqueue(packet(9));
        }).start();
        assertEquals(9, queue.dequeue().sequence);
    }
}
