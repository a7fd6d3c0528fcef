package androidx.appcompat.app;

import java.util.ArrayDeque;
import java.util.concurrent.Executor;

/** A serial executor (copy of the library's): runs queued tasks one after another on executor. */
public final class SerialExecutor {
    public final ArrayDeque<Runnable> tasks = new ArrayDeque<>();
    public final Executor executor;
    public Runnable active;

    public SerialExecutor(Executor executor) {
        this.executor = executor;
    }

    /** Schedules the next queued task, if any. */
    public synchronized void scheduleNext() {
        active = tasks.poll();
        if (active != null) executor.execute(active);
    }
}
