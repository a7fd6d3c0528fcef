/*
 * Handles long presses on dial pad keys in one of two ways, chosen by action. Action 0 types the
 * key like a short press, except that the 0 key types a plus sign. Any other action opens a popup
 * next to the pressed view with copy, paste and select-all buttons. The popup is stored in the
 * gui's tooltipWindow, so the button listeners, which get this listener as their parent, can reach
 * and close it.
 */
package app.dialer.ui;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mxtone.m87282.R;
import com.elvalio.itelmobiledialer.dialer.ITelMobileDialerGUI;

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
                // Only the typed text changes here: handleKey below still reads the key's own
                // label, so a long-pressed 0 appends "+" but forwards key code 0.
                if (digits.equals("0")) {
                    digits = "+";
                }
                this.gui.appendDigits(digits);
                this.gui.numberView.requestFocus();
                ITelMobileDialerGUI.onNumberChanged(this.gui);
                if (textView.getText().charAt(0) == '#') {
                    this.gui.handleKey(11);
                } else if (textView.getText().charAt(0) == '*') {
                    this.gui.handleKey(10);
                } else {
                    this.gui.handleKey(textView.getText().charAt(0) - '0');
                }
                // Returning true consumes the long press, so no click follows it.
                return true;
        }

        ITelMobileDialerGUI gui = this.gui;
        gui.tooltipWindow = new PopupWindow(gui.getApplicationContext());
        View layout = ((LayoutInflater) gui.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.tooltip_layout, null);
        // The popup sizes itself to its layout.
        gui.tooltipWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        gui.tooltipWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        gui.tooltipWindow.setFocusable(true);
        gui.tooltipWindow.setContentView(layout);
        gui.tooltipWindow.setBackgroundDrawable(new BitmapDrawable());
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        Rect keyBounds = new Rect(location[0], location[1], location[0] + view.getWidth(), location[1] + view.getHeight());
        layout.measure(-2, -2);
        layout.getMeasuredHeight();
        // The popup is centred horizontally on the key, and its top is placed 20 pixels below the
        // key's vertical centre. For example, a key spanning x 100 to 300 and y 1000 to 1200, with
        // a 300-wide layout, gives x 50 and y 1120.
        int tooltipX = keyBounds.centerX() - (layout.getMeasuredWidth() / 2);
        int tooltipY = keyBounds.bottom - ((keyBounds.height() / 2) - 20);
        // With no gravity, x and y are screen offsets from the top-left.
        gui.tooltipWindow.showAtLocation(view, Gravity.NO_GRAVITY, tooltipX, tooltipY);
        ((Button) layout.findViewById(R.id.copy_button)).setOnClickListener(new CopyClickListener(this));
        ((Button) layout.findViewById(R.id.paste_button)).setOnClickListener(new PasteClickListener(this));
        ((Button) layout.findViewById(R.id.select_all_button)).setOnClickListener(new SelectAllClickListener(this));
        return true;
    }
}
