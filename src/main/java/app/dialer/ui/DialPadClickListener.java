package app.dialer.ui;

import android.view.View;
import android.widget.TextView;

import com.mxtone.m87282.R;
import com.elvalio.itelmobiledialer.dialer.ITelMobileDialerGUI;

/**
 * Appends the pressed key's label to the number and forwards a key code. '*' is 10, '#' is 11, and
 * a digit is its value, e.g. '7' gives 7.
 */
public final class DialPadClickListener implements View.OnClickListener {
    public final ITelMobileDialerGUI gui;

    public DialPadClickListener(ITelMobileDialerGUI gui) {
        this.gui = gui;
    }

    public void onClick(View view) {
        TextView textView = (TextView) view.findViewById(R.id.textNumber);
        String digits = textView.getText().toString();
        this.gui.appendDigits(digits);
        this.gui.numberView.requestFocus();
        ITelMobileDialerGUI.onNumberChanged(this.gui);
        // Assumes the label is not empty; an empty label throws at charAt(0).
        if (textView.getText().charAt(0) == '#') {
            this.gui.handleKey(11);
        } else if (textView.getText().charAt(0) == '*') {
            this.gui.handleKey(10);
        } else {
            this.gui.handleKey(textView.getText().charAt(0) - '0');
        }
    }
}
