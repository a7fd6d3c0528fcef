/*
 * Keeps the number picker in a ConfirmDialogue single-choice. Checking a row sets its entry in the
 * dialogue's checkedStates and clears every other entry, which ConfirmResultListener later scans
 * to pick a number. Unchecking clears only that row.
 */
package dialog.listeners;

import android.view.View;
import android.widget.CompoundButton;

import com.elvalio.itelmobiledialer.dialogues.ConfirmDialogue;

public final class ContactCheckedListener implements CompoundButton.OnCheckedChangeListener{
	public final NumberListAdapter adapter;
	public final int position;
	public ContactCheckedListener(NumberListAdapter from, int which) {
		adapter = from;
		position = which;
	}
	@Override
	public final void onCheckedChanged(CompoundButton item, boolean isChecked) {
        // The row's ContactRowHolder is the tag on the checkbox's parent view, as
        // NumberListAdapter sets it. If the box is checked but its digits equal the dialogue's
        // pickedNumber, the else branch runs and this row's state is cleared instead.
        ContactRowHolder contactHolder = (ContactRowHolder) ((View) item.getParent()).getTag();
        // only one number can be selected at a time
        if (isChecked && !((ConfirmDialogue)adapter.activity).pickedNumber.equals(contactHolder.number)) {
            ((ConfirmDialogue)adapter.activity).checkedStates.set(position, true);
            for (int i=0; i<((ConfirmDialogue)adapter.activity).checkedStates.size(); i++) {
                if (i != position) {
                    ((ConfirmDialogue)adapter.activity).checkedStates.set(i, false);
                }
            }
            // Redraws the list so the other rows' boxes are reset from checkedStates and show as
            // unchecked.
            adapter.notifyDataSetChanged();
        } else {
            ((ConfirmDialogue)adapter.activity).checkedStates.set(position, false);
        }
    }
}
