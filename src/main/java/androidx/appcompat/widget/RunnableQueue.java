package androidx.appcompat.widget;

import java.util.ArrayDeque;

/** A queue of runnables drained in order (copy of a library helper). */
public final class RunnableQueue {
    public final ArrayDeque<Runnable> queue = new ArrayDeque<Runnable>();

    /** Runs the queued runnables. */
    public void drainQueue() {
        Runnable next;
        while ((next = queue.poll()) != null) next.run();
    }
}
