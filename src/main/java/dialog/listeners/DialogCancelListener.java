/*
 * Cancel handler that finishes the given DialogActivity. Every action code, including unlisted
 * ones, does the same, so the code has no effect on behavior.
 */
package dialog.listeners;

import android.content.DialogInterface;

import com.elvalio.itelmobiledialer.dialogues.DialogActivity;

public final class DialogCancelListener implements DialogInterface.OnCancelListener{
	public final int action;
	public final DialogActivity activity;
	public DialogCancelListener(final DialogActivity from, int type) {
		action = type;
		activity = from;
	}
	@Override
	public final void onCancel(DialogInterface dialog) {
		switch (action){
			case 0:
				activity.finish();
				break;
			case 1:
				activity.finish();
				break;
			default:
				activity.finish();
		}
	}
}
