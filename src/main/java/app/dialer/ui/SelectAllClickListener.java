/*
 * Selects all number field text for the tooltip's select-all button, leaving the tooltip open,
 * unlike copy and paste.
 */
package app.dialer.ui;

import android.view.View;

public final class SelectAllClickListener implements View.OnClickListener {
    public final DialPadLongClickListener parent;

    public SelectAllClickListener(DialPadLongClickListener parent) {
        this.parent = parent;
    }

    public void onClick(View view) {
        this.parent.gui.numberView.selectAll();
    }
}
