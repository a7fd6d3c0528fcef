/*
 * Sends an invite to one recipient typed into the dialog's EditText. Mode 0 passes it to
 * activity.sendInvite, and any other mode opens an ACTION_SEND email composer with the
 * email_subject and email_content texts. An empty field does nothing.
 */
package app.dialer.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import com.mxtone.m87282.R;
import com.elvalio.itelmobiledialer.dialer.InviteFriendsActivity;

public final class InviteManualClickListener implements DialogInterface.OnClickListener {

    public final InviteFriendsActivity activity;
    public final EditText input;
    public final int mode; // 0 = SMS, otherwise Mail

    public InviteManualClickListener(InviteFriendsActivity activity, EditText input, int mode) {
        this.activity = activity;
        this.input = input;
        this.mode = mode;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        String receivers;
        // The whole text becomes a single recipient; commas or spaces in it are not split into
        // several addresses.
        receivers = input.getText().toString();
        if (receivers.length() != 0) {
            String[] recipients = {receivers};
            switch (mode) {
                case 0: { // SMS
                    activity.sendInvite(recipients);
                    break;
                }
                default: { // Email
                    final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                    emailIntent.setType("plain/text");
                    emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, activity.inviteText(R.string.email_subject));
                    final String msg = activity.inviteText(R.string.email_content);
                    emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, msg);
                    emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, recipients);
                    activity.startActivity(emailIntent);
                    break;
                }
            }
        }
    }
}
