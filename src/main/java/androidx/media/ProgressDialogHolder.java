package androidx.media;

/**
 * Holder of a progress dialog (field f) that DialogToggleRunnable shows and dismisses.
 */
public final class ProgressDialogHolder {
    public Object f;
}
