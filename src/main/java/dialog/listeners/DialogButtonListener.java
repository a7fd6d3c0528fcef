/*
 * Button handler for a DialogActivity whose behavior is picked by the action code. Code 3 opens
 * the activity's linkUrl in an external viewer, reports the opened link to NetworkStateHelper and
 * dismisses only the dialog. Code 2 and any unlisted code finish the activity and then call
 * onDialogFinished, while 0 and 1 only finish it.
 */
package dialog.listeners;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.elvalio.itelmobiledialer.dialogues.DialogActivity;
import com.elvalio.itelmobiledialer.util.NetworkStateHelper;

public final class DialogButtonListener implements DialogInterface.OnClickListener{
	public final int action;
	public final DialogActivity activity;
	public DialogButtonListener(DialogActivity from, int type) {
		action = type;
		activity = from;
	}
	@Override
	public final void onClick(final DialogInterface dialog, int which) {
		Intent intent;
		switch (action){
			case 0:
				activity.finish();
				break;
			case 1:
				activity.finish();
				break;
			case 2:
				activity.finish();
				// finish only schedules the close, so the activity can still run onDialogFinished
				// here.
				activity.onDialogFinished();
				break;
			case 3:
				intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(activity.linkUrl));
				activity.startActivity(intent);
				NetworkStateHelper.getInstance(activity).onExternalLinkOpened();
				dialog.dismiss();
				break;
			default:
				activity.finish();
				activity.onDialogFinished();
		}
	}
}
