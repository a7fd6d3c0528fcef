package androidx.fragment.app.strictmode;

/** Fragment strict-mode violation (fragment 1.4's class; the served fragment 1.1.0 has none). */
public abstract class Violation extends RuntimeException {
    protected Violation(String message) {
        super(message);
    }
}
