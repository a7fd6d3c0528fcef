package androidx.constraintlayout.motion.widget;

/** A view transition's tag keys (copy of the library's): setsTag is set to the time, clearsTag cleared; -1 = none. */
public final class ViewTransitionTags {
    public int setsTag = -1;
    public int clearsTag = -1;
}
