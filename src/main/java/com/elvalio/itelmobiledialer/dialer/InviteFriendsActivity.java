package com.elvalio.itelmobiledialer.dialer;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.elvalio.itelmobiledialer.util.BaseActivity;
import com.mxtone.m87282.R;

import java.util.ArrayList;

import app.dialer.ui.InviteContactsClickListener;
import app.dialer.ui.InviteFriendsAdapter;
import app.dialer.ui.InviteManualClickListener;

/** Invite friends: tick contacts and send them the invite by in-app SMS or e-mail, or type one. */
public class InviteFriendsActivity extends BaseActivity {

    static final int DIALOG_INVITE = 102;

    /** How the invite list shows contact photos: photoMode 2 never loads them. */
    public static class Config {
        public int photoMode;
    }

    public static Config config = new Config();
    public static Context appContext;

    public ArrayList<Long> selectedContacts;
    InviteFriendsAdapter adapter;

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.invite_friends_layout);
        appContext = getApplicationContext();
        adapter = new InviteFriendsAdapter(this);
        selectedContacts = adapter.checkedIds;
        Cursor contacts = getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,
                new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.PHOTO_ID},
                ContactsContract.Contacts.HAS_PHONE_NUMBER + " = 1", null,
                ContactsContract.Contacts.DISPLAY_NAME + " COLLATE LOCALIZED ASC");
        adapter.changeCursor(contacts);
        ((ListView) findViewById(R.id.invite_list)).setAdapter(adapter);
        findViewById(R.id.invite_button).setOnClickListener(v -> showDialog(DIALOG_INVITE));
        findViewById(R.id.invite_manual_button).setOnClickListener(v -> showManualDialog());
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        if (id == DIALOG_INVITE) {
            return new AlertDialog.Builder(this)
                    .setTitle(R.string.invite_by)
                    .setPositiveButton(R.string.sms, new InviteContactsClickListener(this, 0))
                    .setNeutralButton(R.string.email, new InviteContactsClickListener(this, 1))
                    .setNegativeButton(R.string.cancel, new InviteContactsClickListener(this, 2))
                    .create();
        }
        return super.onCreateDialog(id);
    }

    void showManualDialog() {
        View layout = getLayoutInflater().inflate(R.layout.edittext_operatorcode, null);
        EditText input = layout.findViewById(R.id.opcode);
        input.setInputType(android.text.InputType.TYPE_CLASS_TEXT);
        new AlertDialog.Builder(this)
                .setTitle(R.string.invite_manual)
                .setView(layout)
                .setPositiveButton(R.string.sms, new InviteManualClickListener(this, input, 0))
                .setNeutralButton(R.string.email, new InviteManualClickListener(this, input, 1))
                .show();
    }

    /** Contacts with several numbers whose pick in ConfirmDialogue is still to come. */
    public int pendingPicks;

    /** Asks ConfirmDialogue which of a contact's numbers gets the invite. */
    public void askNumber(ArrayList<String> numbers) {
        pendingPicks++;
        startActivityForResult(new android.content.Intent(this, com.elvalio.itelmobiledialer.dialogues.ConfirmDialogue.class)
                .putExtra("Action", "PickFromMultipleContactsForInvite").putExtra("Message", getString(R.string.choose_number))
                .putStringArrayListExtra("Numbers", numbers), DIALOG_INVITE);
    }

    /** The picked number gets the invite by in-app SMS; the screen closes after the last pick. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, android.content.Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != DIALOG_INVITE) {
            return;
        }
        if (resultCode == RESULT_OK && data != null && data.getStringExtra("NumberPicked") != null) {
            sendInvite(new String[]{data.getStringExtra("NumberPicked")});
        }
        if (--pendingPicks == 0) {
            finish();
        }
    }

    /** The invite to numbers by in-app SMS (the sms_content template). */
    public void sendInvite(String[] numbers) {
        android.content.Intent intent = androidx.appcompat.widget.AppHelpers.intentWithExtra("com.elvalio.itelmobiledialer.dialerguiintent", "sendsms", "");
        intent.putExtra("to1", numbers);
        intent.putExtra("compose", inviteText(R.string.sms_content));
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /** An invite template (SMS or email text, email subject): every "name" in it becomes the app name. */
    public String inviteText(int template) {
        return getString(template).replaceAll("name", getString(R.string.app_name));
    }

    @Override
    protected void onDestroy() {
        adapter.changeCursor(null);
        super.onDestroy();
    }
}
