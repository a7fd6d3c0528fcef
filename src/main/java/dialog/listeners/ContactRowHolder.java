/*
 * Per-row view holder for the number picker; number holds only the row's digits.
 */
package dialog.listeners;

import android.widget.CheckBox;
import android.widget.TextView;

public final class ContactRowHolder{
	public TextView numberText;
	public CheckBox selectBox;
	public String number;
}
