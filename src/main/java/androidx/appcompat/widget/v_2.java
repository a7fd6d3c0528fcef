package androidx.appcompat.widget;

import java.util.ArrayDeque;

/** Serial executor of the app: e the queue, c() runs the next task (DispatchRunnable kind 3). */
public class v_2 {
    public final ArrayDeque<Runnable> e = new ArrayDeque<>();

    public synchronized void c() {
        Runnable r = e.poll();
        if (r != null) {
            r.run();
        }
    }
}
