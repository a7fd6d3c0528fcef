package androidx.media;

/**
 * Holder of a progress dialog that DialogToggleRunnable shows and dismisses.
 */
public final class ProgressDialogHolder {
    public Object dialog;
}
