package androidx.appcompat.widget;

import java.util.ArrayDeque;

/** A queue of runnables drained in order (copy of a library helper). */
public final class RunnableQueue {
    public final Object e = new ArrayDeque<Runnable>();

    /** Runs the queued runnables. */
    public void c() {
        Runnable next;
        while ((next = ((ArrayDeque<Runnable>) e).poll()) != null) next.run();
    }
}
