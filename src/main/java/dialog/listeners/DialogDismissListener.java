/*
 * Dismiss handler that finishes the DialogActivity whenever its dialog goes away, whether by
 * button, cancel or a dismiss call. The action code does not change what happens.
 */
package dialog.listeners;

import android.content.DialogInterface;

import com.elvalio.itelmobiledialer.dialogues.DialogActivity;

public final class DialogDismissListener implements DialogInterface.OnDismissListener{
	public final int action;
	public final DialogActivity activity;
	public DialogDismissListener(DialogActivity from, int type) {
		action = type;
		activity = from;
	}
	@Override
	public final void onDismiss(DialogInterface dialogInterface) {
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
