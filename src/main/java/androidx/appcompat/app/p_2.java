package androidx.appcompat.app;

/** Serial executor holder of the app: a() schedules the next queued task (DispatchRunnable kind 1). */
public class p_2 {
    public void a() {
    }
}
