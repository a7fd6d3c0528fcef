package app.dialer.ui;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mxtone.m87282.R;
import com.elvalio.itelmobiledialer.dialer.ITelMobileDialerGUI;

/**
 * Long-press handler. Action 0 types the key like a click, except that '0' becomes '+'. Any other
 * action opens a copy, paste and select-all tooltip below the pressed view.
 */
public final class DialPadLongClickListener implements View.OnLongClickListener {
    public final int action;
    public final ITelMobileDialerGUI gui;

    public DialPadLongClickListener(ITelMobileDialerGUI gui, int action) {
        this.action = action;
        this.gui = gui;
    }

    public final boolean onLongClick(View view) {
        switch (this.action) {
            case 0:
                TextView textView = (TextView) view.findViewById(R.id.textNumber);
                String digits = textView.getText().toString();
                boolean active = ITelMobileDialerGUI.active;
                // Only the appended text changes. The key code still comes from the label, so a
                // long-pressed '0' appends '+' but sends key 0.
                String FREE_CALL_DIALPAD_PLUS = "0";
                if (digits.equals(FREE_CALL_DIALPAD_PLUS)) {
                    digits = "+";
                }
                ITelMobileDialerGUI iTelMobileDialerGUI = this.gui;
                iTelMobileDialerGUI.appendDigits(digits);
                iTelMobileDialerGUI.numberView.requestFocus();
                ITelMobileDialerGUI.onNumberChanged(iTelMobileDialerGUI);
                if (textView.getText().charAt(0) == '#') {
                    iTelMobileDialerGUI.handleKey(11);
                } else if (textView.getText().charAt(0) == '*') {
                    iTelMobileDialerGUI.handleKey(10);
                } else {
                    iTelMobileDialerGUI.handleKey(textView.getText().charAt(0) - '0');
                }
                // Returning true consumes the long press, so no click follows it.
                return true;
        }

        ITelMobileDialerGUI gui = this.gui;
        gui.tooltipWindow = new PopupWindow(gui.getApplicationContext());
        View layout = ((LayoutInflater) gui.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.tooltip_layout, null);
        // -2 is WRAP_CONTENT, so the popup sizes itself to its layout.
        gui.tooltipWindow.setHeight(-2);
        gui.tooltipWindow.setWidth(-2);
        gui.tooltipWindow.setFocusable(true);
        gui.tooltipWindow.setContentView(layout);
        gui.tooltipWindow.setBackgroundDrawable(new BitmapDrawable());
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        Rect location2 = new Rect(location[0], location[1], location[0] + view.getWidth(), location[1] + view.getHeight());
        layout.measure(-2, -2);
        layout.getMeasuredHeight();
        // Centres the popup horizontally on the key and places it 20 px below the key's vertical
        // centre. E.g. a key with top 100 and height 80 has bottom 180; 180 - (40 - 20) gives y =
        // 160.
        int selected_x = location2.centerX() - (layout.getMeasuredWidth() / 2);
        int tooltip_y = location2.bottom - ((location2.height() / 2) - 20);
        // Gravity 0 means no gravity, so x and y are screen offsets from the top-left.
        gui.tooltipWindow.showAtLocation(view, 0, selected_x, tooltip_y);
        ((Button) layout.findViewById(R.id.copy_button)).setOnClickListener(new CopyClickListener(this));
        ((Button) layout.findViewById(R.id.paste_button)).setOnClickListener(new PasteClickListener(this));
        ((Button) layout.findViewById(R.id.select_all_button)).setOnClickListener(new SelectAllClickListener(this));
        return true;
    }
}
