package androidx.constraintlayout.motion.widget;

/** View-transition tag keys (-1 none), read by DispatchRunnable kind 2. */
public class f0_2 {
    public int p = -1;
    public int q = -1;
}
