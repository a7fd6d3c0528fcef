/*
 * Handles the confirm click of a ConfirmDialogue. It reads the dialogue's "Action" parameter and
 * writes a matching "Return Action" into the dialogue's shared resultIntent, adding the entered
 * operator code or the picked number where there is one. It returns RESULT_OK and finishes only
 * when readyToFinish is true. The operator-code and contact-picking branches set readyToFinish
 * from the input, so an empty code or no picked number keeps the dialogue open. The other branches
 * leave readyToFinish as the dialogue already had it.
 */
package dialog.listeners;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.elvalio.itelmobiledialer.dialogues.ConfirmDialogue;

import java.util.ArrayList;

public final class ConfirmResultListener implements View.OnClickListener{
	public final ConfirmDialogue dialogue;
	public ConfirmResultListener(ConfirmDialogue that) {
		dialogue = that;
	}
	@Override
	public void onClick(View v) {
		ArrayList<Boolean> checkedStates = dialogue.checkedStates;
		// Extras go on the dialogue's own resultIntent, not a new one, so values written by an
		// earlier click remain on it.
		Intent intent = dialogue.resultIntent;
		// Only one branch runs per click. An Action not named here adds no extras, but it still
		// finishes when readyToFinish is already true.
		if(dialogue.dialogParams.get("Action").equals("Exit")) {
            intent.putExtra("Return Action", "Exit");
        } else if (dialogue.dialogParams.get("Action").equals("CredentialAlert")) {
            intent.putExtra("Return Action", "CredentialAlert");
        }
        else if (dialogue.dialogParams.get("Action").equals("ConnectToNetworkAlert")) {
            intent.putExtra("Return Action", "ConnectToNetworkAlert_Connect");
        }
        else if (dialogue.dialogParams.get("Action").equals("OperatorCodeAlert")) {
            // An empty code clears readyToFinish, so the dialogue stays open and the user can type
            // again.
            if (dialogue.operatorCodeInput.getText().toString().length() > 0) {
                intent.putExtra("Return Action", "OperatorCodeAlert");
                intent.putExtra("Operator Code", dialogue.operatorCodeInput.getText().toString());
	            if(!dialogue.readyToFinish)
		            dialogue.readyToFinish = true;
            } else {
	            dialogue.readyToFinish = false;
            }
	        
        } else if (dialogue.dialogParams.get("Action").equals("SignUpPinAlert")) {
        	intent.putExtra("Return Action", "SignUpPinAlert");
        } else if (dialogue.dialogParams.get("Action").equals("SignUpConfirmAlert")) {
        	intent.putExtra("Return Action", "SignUpConfirmAlert");
        } else if (dialogue.dialogParams.get("Action").equals("ConfirmBuyAjuraNumberDID")) {
            intent.putExtra("Return Action", "ConfirmBuyAjuraNumberDID");
        } else if (dialogue.dialogParams.get("Action").equals("PickFromMultipleContactsForText")
        		|| dialogue.dialogParams.get("Action").equals("PickFromMultipleContactsForInvite")
        		|| dialogue.dialogParams.get("Action").equals("PickFromMultipleContactsForCall")
        		|| dialogue.dialogParams.get("Action").equals("PickFromMultipleContactsForAjuraNumber")
        		|| dialogue.dialogParams.get("Action").equals("PickFromMultipleContactsForMultipleLineNumbers")) {
            // Takes the first checked row. numbers and checkedStates are indexed alike, and
            // ContactCheckedListener keeps at most one row checked.
            for (int i=0; i<checkedStates.size(); i++) {
                if (checkedStates.get(i)) {
	                dialogue.pickedNumber = dialogue.numbers.get(i);
                    break;
                }
            }
            // When no box is checked, the loop leaves pickedNumber as it was, so the dialogue
            // stays open only if that earlier value has length 0.
            if (dialogue.pickedNumber.length() == 0) {
	            dialogue.readyToFinish = false;
            } else {
	            dialogue.readyToFinish = true;
                // The Return Action repeats the Action name, so the caller can tell which purpose
                // the pick served.
                if (dialogue.dialogParams.get("Action").equals("PickFromMultipleContactsForText")) {
                	intent.putExtra("Return Action", "PickFromMultipleContactsForText");
                } else if (dialogue.dialogParams.get("Action").equals("PickFromMultipleContactsForInvite")) {
                	intent.putExtra("Return Action", "PickFromMultipleContactsForInvite");
                } else if (dialogue.dialogParams.get("Action").equals("PickFromMultipleContactsForCall")) {
                	intent.putExtra("Return Action", "PickFromMultipleContactsForCall");
                } else if (dialogue.dialogParams.get("Action").equals("PickFromMultipleContactsForAjuraNumber")) {
                	intent.putExtra("Return Action", "PickFromMultipleContactsForAjuraNumber");
                } else if (dialogue.dialogParams.get("Action").equals("PickFromMultipleContactsForMultipleLineNumbers")) {
                	intent.putExtra("Return Action", "PickFromMultipleContactsForMultipleLineNumbers");
                }
                intent.putExtra("NumberPicked", dialogue.pickedNumber);
            }
        }
        // The result is set and the dialogue closed only here, after every branch has had its
        // chance to clear readyToFinish.
        if(dialogue.readyToFinish == true){
        	dialogue.setResult(Activity.RESULT_OK, intent);
        	dialogue.finish();
        }        
    }
}
