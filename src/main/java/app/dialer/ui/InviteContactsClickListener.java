/*
 * Turns the contacts ticked in InviteFriendsActivity into invite recipients when an invite dialog
 * button is pressed. For SMS it queries the phone rows of each selected contact id. Single numbers
 * are collected, and contacts with several numbers go to activity.askNumber. The collected numbers
 * are then sent together through activity.sendInvite. For email it looks up each contact's address
 * with AppUtil.getEmail and opens one ACTION_SEND composer addressed to all of them. Both modes
 * read activity.selectedContacts at click time, so that list must be filled before the button is
 * pressed.
 */
package app.dialer.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;


import logging.Logger;

import com.mxtone.m87282.R;
import com.elvalio.itelmobiledialer.dialer.InviteFriendsActivity;
import com.elvalio.itelmobiledialer.util.AppUtil;

import java.util.ArrayList;

/**
 * Handles the invite dialog's buttons for contacts picked in InviteFriendsActivity. mode 0 sends
 * an SMS invite, mode 1 opens an email composer, and any other value removes the invite dialog.
 */
public final class InviteContactsClickListener implements DialogInterface.OnClickListener {

    /**
     * Supplies the selected contact ids, the content resolver and the invite actions, and is the
     * activity this listener finishes.
     */
    public final InviteFriendsActivity activity;
    public final int mode; // 0 = SMS, 1 = Email, otherwise remove the dialog

    public InviteContactsClickListener(InviteFriendsActivity activity, int mode) {
        this.activity = activity;
        this.mode = mode;
    }

    /**
     * The which argument is ignored; behaviour depends only on the mode fixed at construction, so
     * one class can back several dialog buttons.
     */
    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        int length;
        int count;
        String number;

        switch (mode) {
            case 0: // SMS
                // Reads the activity's own list directly; the loop runs once per selected id, in
                // list order.
                ArrayList<Long> selectContacts = activity.selectedContacts;
                length = selectContacts.size();

                ArrayList<String> selectNos = new ArrayList<>();
                for (int x = 0; x < length; x++) {
                    Uri uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
                    String[] projection = new String[]{ContactsContract.CommonDataKinds.Phone._ID, ContactsContract.CommonDataKinds.Phone.CONTACT_ID, ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone.TYPE};
                    // The id is written into the SQL as quoted text, e.g. contact 42 gives
                    // CONTACT_ID = '42'; being a long, it holds only digits and an optional minus
                    // sign.
                    String selection = ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = '" + selectContacts.get(x) + "'";
                    // One query per selected contact, with rows sorted by number, so a
                    // multi-number contact's numbers reach askNumber in that order.
                    Cursor phones = activity.getContentResolver().query(
                            uri,
                            projection,
                            selection, null,
                            ContactsContract.CommonDataKinds.Phone.NUMBER + " COLLATE LOCALIZED ASC");

                    // A contact with several numbers is asked about in ConfirmDialogue (InviteFriendsActivity.askNumber).
                    count = phones.getCount();
                    Logger.log(new Object[]{count});
                    int index = phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);

                    // A contact with one number is invited at that number. A contact with no phone
                    // row gives null and is skipped.
                    if (phones.moveToNext()) {
                        number = phones.getString(index);
                    } else
                        number = null;
                    // The do-while starts on the first row, which was already read into number, so
                    // all receives every row, e.g. three numbers give a three-element list; number
                    // is then cleared so this contact is not added to selectNos.
                    if (count > 1) {
                        ArrayList<String> all = new ArrayList<>();
                        do {
                            all.add(phones.getString(index));
                        } while (phones.moveToNext());
                        activity.askNumber(all);
                        number = null;
                    }
                    // Closed on every iteration so each per-contact query releases its cursor
                    // before the next one opens.
                    phones.close();
                    if (number != null) {
                        selectNos.add(number);
                    }
                }

                // When no contact had a number, nothing is broadcast; the activity finishes unless
                // a number is still to be picked.
                if (selectNos.size() != 0) {
                    // One sendInvite call covers every single-number contact, e.g. three such
                    // contacts give a three-element array.
                    String[] contacts = selectNos.toArray(new String[(selectNos.size())]);
                    activity.sendInvite(contacts);
                }
                // Read after the loop; while pendingPicks is not zero the activity stays open.
                if (activity.pendingPicks == 0) {
                    this.activity.finish();
                }
                break;
            case 1: // EMAIL
                ArrayList<Long> selectContactsEmail = activity.selectedContacts;
                length = selectContactsEmail.size();
                String email;
                ArrayList<String> selectEmail = new ArrayList<String>();

                for (int x = 0; x < length; x++) {

                    // Contacts for which getEmail returns null are left out.
                    email = AppUtil.getEmail(this.activity, selectContactsEmail.get(x));
                    if (email != null) {
                        selectEmail.add(email);
                    }
                }

                if (selectEmail.size() != 0) {
                    String[] contacts = selectEmail.toArray(new String[(selectEmail.size())]);
                    final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                    emailIntent.setType("plain/text");
                    emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, this.activity.inviteText(com.mxtone.m87282.R.string.email_subject));
                    emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, this.activity.inviteText(com.mxtone.m87282.R.string.sms_content));
                    // EXTRA_EMAIL takes the whole array, so one message is addressed to every
                    // contact that had an address.
                    emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, contacts);
                    this.activity.startActivity(emailIntent);
                }
                // Finishes even when no address was found and no composer was opened.
                this.activity.finish();
                break;
            default:
                // Any mode other than 0 or 1 only removes the invite dialog and leaves the
                // activity open.
                activity.removeDialog(InviteFriendsActivity.DIALOG_INVITE);
                break;
        }
    }
}
