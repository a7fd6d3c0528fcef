/*
 * Reports every long press as unhandled, whatever the mode, so the view goes on with its own
 * long-click handling.
 */
package listadapters;

import android.view.View;

public final class NoOpLongClickListener implements View.OnLongClickListener {
    public final int mode; // 0 = CallLog, 1 = ShowSMS

    public NoOpLongClickListener(int mode) {
        this.mode = mode;
    }

    @Override
    public final boolean onLongClick(View v) {
        switch (mode) {
            default:
                return false;
        }
    }
}
