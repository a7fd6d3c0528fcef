/*
 * Button handler that dismisses the dialog it belongs to for every action code, ignoring which
 * button was pressed.
 */
package dialog.listeners;

import android.content.DialogInterface;

public final class DialogDismissClickListener implements DialogInterface.OnClickListener{
	public final int action;
	public DialogDismissClickListener(int type){
		action = type;
	}
	@Override
	public final void onClick(DialogInterface dialogInterface, int which) {
		switch (action){
			case 0:
				dialogInterface.dismiss();
				break;
			default:
				dialogInterface.dismiss();
		}
	}
}
