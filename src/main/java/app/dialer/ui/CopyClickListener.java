/*
 * Copies the number field's selected text to the system clipboard when the copy button of the dial
 * pad's long-press tooltip is tapped. It reaches the activity, the number field and the tooltip
 * through the DialPadLongClickListener that built the tooltip. The tooltip is closed after every
 * tap, whether or not anything was copied.
 */
package app.dialer.ui;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.mxtone.m87282.R;

public final class CopyClickListener implements View.OnClickListener {
    public final DialPadLongClickListener parent;

    public CopyClickListener(DialPadLongClickListener parent) {
        this.parent = parent;
    }

    public void onClick(View view) {
        DialPadLongClickListener onLongClickListener = this.parent;
        // A selection made backwards has its start after its end.
        int selectionStart
                = Math.min(onLongClickListener.gui.numberView.getSelectionStart(), onLongClickListener.gui.numberView.getSelectionEnd());
        int selectionEnd
                = Math.max(onLongClickListener.gui.numberView.getSelectionStart(), onLongClickListener.gui.numberView.getSelectionEnd());
        // Equal ends mean an empty selection, or -1 for both when there is none, so nothing is
        // copied. For example, ends 5 and 2 copy substring(2, 5), which is three characters.
        if (selectionEnd != selectionStart) {
            String selectedText
                    = onLongClickListener.gui.numberView.getText().toString().substring
                    (selectionStart, selectionEnd);
            try {
                ((ClipboardManager) onLongClickListener.gui.getSystemService
                        (Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText
                        ("Copied Text", selectedText));
                Toast.makeText
                        (onLongClickListener.gui.getApplicationContext(), R.string.text_copied_to_clipboard, Toast
                                .LENGTH_SHORT).show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        onLongClickListener.gui.tooltipWindow.dismiss();
    }
}
