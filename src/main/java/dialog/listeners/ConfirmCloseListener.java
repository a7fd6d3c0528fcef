package dialog.listeners;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.elvalio.itelmobiledialer.dialogues.ConfirmDialogue;

/**
 * Cancel-side click handler for a ConfirmDialogue. It always finishes the dialogue; for a network
 * or sign-up question it first returns RESULT_CANCELED with the "Return Action" of that choice.
 */
public final class ConfirmCloseListener implements View.OnClickListener{
	public final ConfirmDialogue dialogue;
	public ConfirmCloseListener(ConfirmDialogue from) {
		dialogue = from;
	}
	@Override
	public void onClick(View view) {
        Intent intent = null;
        if (dialogue.dialogParams.get("Action").equals("ConnectToNetworkAlert")) {
            intent = new Intent();
            intent.putExtra("Return Action", "ConnectToNetworkAlert_WorkOffline");
        } else if (dialogue.dialogParams.get("Action").equals("SignUpPinAlert") ||
                dialogue.dialogParams.get("Action").equals("SignUpConfirmAlert")) {
            intent = new Intent();
            intent.putExtra("Return Action", "ResetNumberView");
        } 
        // This is reached for every Action, including ones not matched above.
        if (intent != null) {
            dialogue.setResult(Activity.RESULT_CANCELED, intent);
        }
        dialogue.finish();
    }
}
