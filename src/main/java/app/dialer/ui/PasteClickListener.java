/*
 * Pastes the clipboard's first item, as text, into the number field for the paste button of the
 * long-press tooltip. It reaches the activity, the field and the tooltip through its
 * DialPadLongClickListener parent. When the whole text is selected, the field is replaced
 * outright; otherwise only the selected range or caret position is replaced. The caret ends up
 * after the pasted text, and the tooltip is then closed and a toast shown.
 */
package app.dialer.ui;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.mxtone.m87282.R;
import com.elvalio.itelmobiledialer.customview.NumberView;

public final class PasteClickListener implements View.OnClickListener {
    public final DialPadLongClickListener parent;

    public PasteClickListener(DialPadLongClickListener parent) {
        this.parent = parent;
    }

    public void onClick(View view) {
        String text = "";
        DialPadLongClickListener onLongClickListener = this.parent;
        // A clipboard error, such as an item without text, closes the tooltip like an empty
        // clipboard and leaves the number as it is.
        try {
            ClipData clipData = ((ClipboardManager) onLongClickListener.gui.getSystemService
                    (Context.CLIPBOARD_SERVICE)).getPrimaryClip();
            if (clipData == null) {
                onLongClickListener.gui.tooltipWindow.dismiss();
                return;
            }
            text = clipData.getItemAt(0).getText().toString();
        } catch (Exception e) {
            e.printStackTrace();
            onLongClickListener.gui.tooltipWindow.dismiss();
            return;
        }
        // A selection made backwards has its start after its end; no caret pastes at the end.
        int selectionStart = Math.min(onLongClickListener.gui.numberView.getSelectionStart(), onLongClickListener.gui.numberView.getSelectionEnd());
        int selectionEnd = Math.max(onLongClickListener.gui.numberView.getSelectionStart(), onLongClickListener.gui.numberView.getSelectionEnd());
        // length is read before the edit; it bounds both the full-selection test and the tail
        // copied after the selection.
        int length = onLongClickListener.gui.numberView.getText().length();
        if (selectionEnd < 0) {
            selectionStart = selectionEnd = length;
        }
        // A full selection, or an empty field where 0 - 0 equals length 0, replaces the whole
        // text; for example, all 8 characters selected in an 8-character field.
        if (selectionEnd - selectionStart == length) {
            onLongClickListener.gui.numberView.setText(text);
            NumberView numberView = onLongClickListener.gui.numberView;
            numberView.setSelection(numberView.getText().length());
        } else {
            // Replace the selected range with the pasted text
            CharSequence current = onLongClickListener.gui.numberView.getText().subSequence(0, length);
            StringBuilder replaced = new StringBuilder("");
            // For example, field "12345" with 1 to 3 selected and "99" pasted becomes "19945",
            // with the caret at 1 + 2 = 3.
            replaced.append(current, 0, selectionStart).append(text).append(current, selectionEnd, length);
            onLongClickListener.gui.numberView.setText(replaced);
            onLongClickListener.gui.numberView.setSelection(selectionStart + text.length());
        }
        onLongClickListener.gui.tooltipWindow.dismiss();
        Toast.makeText
                (onLongClickListener.gui.getApplicationContext(), R.string.text_pasted, Toast.LENGTH_SHORT).show();
    }
}
