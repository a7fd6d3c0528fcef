/*
 * Copies a fixed message to the system clipboard when a view is long-pressed, using the adapter's
 * owner, which must be a NotificationActivity, as the context.
 */
package app.dialer.ui;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;

import com.elvalio.itelmobiledialer.dialer.NotificationActivity;
import listadapters.MultiCursorAdapter;

public final class ClipboardLongClickListener implements View.OnLongClickListener {
    public final String message;
    public final MultiCursorAdapter host;

    public ClipboardLongClickListener(MultiCursorAdapter host, String message) {
        this.host = host;
        this.message = message;
    }

    @Override
    public final boolean onLongClick(View view) {
        // This cast is outside the try, so a wrong owner type throws; only clipboard errors are
        // swallowed.
        Context notificationActivity = (NotificationActivity) this.host.owner;
        try {
            ((ClipboardManager) notificationActivity.getSystemService("clipboard")).setPrimaryClip(ClipData.newPlainText("message", this.message));
        } catch (Exception ignored) {
        }
        // Returning false leaves the long click unconsumed, so other long-click handling still
        // runs.
        return false;
    }
}
