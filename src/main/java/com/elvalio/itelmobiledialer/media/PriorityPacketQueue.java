package com.elvalio.itelmobiledialer.media;

import java.util.PriorityQueue;

import app.media.RtpPacketBuffer;

/**
 * Jitter queue: keeps received packets ordered by RTP sequence number (16-bit, wrapping) and holds
 * back {@code delay} packets before play starts. {@link #dequeue()} blocks up to one packet time.
 */
public final class PriorityPacketQueue {
    /** Packets kept at most; older ones are dropped when it overflows. */
    public static final int CAPACITY = 64;
    public final int packetTime;
    public final int maxPacketBytes;
    public final int delay;
    private final PriorityQueue<RtpPacketBuffer> queue =
            new PriorityQueue<>(CAPACITY, (a, b) -> (short) (a.sequence - b.sequence));
    private boolean buffering = true;

    public PriorityPacketQueue(int packetTime, int maxPacketBytes, int delay) {
        this.packetTime = packetTime;
        this.maxPacketBytes = maxPacketBytes;
        this.delay = delay;
    }

    public synchronized void enqueue(RtpPacketBuffer packet) {
        if (packet.length > maxPacketBytes) {
            return;
        }
        if (queue.size() >= CAPACITY) {
            queue.poll();
        }
        queue.add(packet);
        notifyAll();
    }

    /** The lowest sequence waiting, or null when none came within one packet time. */
    public synchronized RtpPacketBuffer dequeue() throws InterruptedException {
        long end = System.currentTimeMillis() + packetTime;
        while (queue.isEmpty() || (buffering && queue.size() <= delay)) {
            long left = end - System.currentTimeMillis();
            if (left <= 0) {
                buffering = true;
                return null;
            }
            wait(left);
        }
        buffering = false;
        return queue.poll();
    }

    public synchronized int size() {
        return queue.size();
    }

    public synchronized void clear() {
        queue.clear();
        buffering = true;
    }
}
