package androidx.constraintlayout.motion.widget;

/** A view transition's tag keys (copy of the library's): p is set to the time, q cleared; -1 = none. */
public final class ViewTransitionTags {
    public int p = -1;
    public int q = -1;
}
