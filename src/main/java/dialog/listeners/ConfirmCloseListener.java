package dialog.listeners;

import android.content.Intent;
import android.view.View;

import com.elvalio.itelmobiledialer.dialogues.ConfirmDialogue;

/**
 * Cancel-side click handler for a ConfirmDialogue. Whatever the Action is, this button always ends
 * by finishing the dialogue without setting a result.
 */
public final class ConfirmCloseListener implements View.OnClickListener{
	public final ConfirmDialogue dialogue;
	public ConfirmCloseListener(ConfirmDialogue from) {
		dialogue = from;
	}
	@Override
	public void onClick(View view) {
        Intent intent;
        // the intents built here are never delivered; the dialogue just closes
        if (dialogue.dialogParams.get("Action").equals("ConnectToNetworkAlert")) {
            intent = new Intent();
            intent.putExtra("Return Action", "ConnectToNetworkAlert_WorkOffline");
        } else if (dialogue.dialogParams.get("Action").equals("SignUpPinAlert") ||
                dialogue.dialogParams.get("Action").equals("SignUpConfirmAlert")) {
            intent = new Intent();
            intent.putExtra("Return Action", "ResetNumberView");
        } 
        // This is reached for every Action, including ones not matched above.
        dialogue.finish();
    }
}
