/*
 * Builds a recipient list from typed numbers or contact-name lookups, then hands the text off by
 * local broadcast instead of sending it here. onClick routes the add button to addNumber or
 * addContact, depending on whether the typed text looks like a phone number. addContact fills the
 * shared numbers list, which onActivityResult and DialogItemClickListener later index by position,
 * so that list has to stay unchanged between the query and the pick. Each addition redraws the
 * whole recipient summary.
 */
package com.elvalio.itelmobiledialer.sms;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppHelpers;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.elvalio.itelmobiledialer.dialogues.ConfirmDialogue;
import com.elvalio.itelmobiledialer.util.AppUtil;
import com.mxtone.m87282.R;

import java.util.ArrayList;

import app.dialer.ui.DialogItemClickListener;
import sms.SmsRecipient;

/**
 * SMS compose screen: recipients are typed as numbers or picked by contact name (a contact with
 * several numbers asks which one in ConfirmDialogue, DialogItemClickListener 2 adds it); Send asks the service, by the
 * `sendsms` local broadcast with `to1` and `compose`, to send the text to each recipient.
 * Extra "number" (from the `startsms` command) starts with that recipient.
 */
public class NewSMSActivity extends Activity implements View.OnClickListener {
    /** The numbers of the contact being picked, as the contacts provider lists them. */
    public ArrayList numbers = new ArrayList();
    /**
     * Request code for the ConfirmDialogue number picker; onActivityResult ignores results that
     * carry any other code.
     */
    static final int PICK_NUMBER = 1;
    /**
     * Kept in the order added and never de-duplicated, so a number added twice appears twice in
     * the to1 array.
     */
    public final ArrayList<SmsRecipient> recipients = new ArrayList<>();
    public EditText toField, textField;
    public TextView recipientsText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_sms_layout);
        toField = findViewById(R.id.sms_to);
        textField = findViewById(R.id.sms_text);
        recipientsText = findViewById(R.id.sms_recipients);
        findViewById(R.id.add_recipient).setOnClickListener(this);
        findViewById(R.id.send_sms).setOnClickListener(this);
        String number = getIntent().getStringExtra("number");
        // The extra is used only if it holds at least one digit, so "+1 (555)" is added but "abc"
        // is dropped rather than becoming an empty number.
        if (number != null && number.replaceAll("\\D", "").length() != 0) addNumber(number);
    }

    public void addRecipient(SmsRecipient recipient) {
        recipients.add(recipient);
        StringBuilder text = new StringBuilder();
        // The summary is rebuilt from every recipient each time, e.g. "Ann <5551234>, 5559876",
        // where a recipient with no contact name shows only its number.
        for (SmsRecipient r : recipients) {
            if (text.length() != 0) text.append(", ");
            text.append(r.name.length() == 0 ? r.number : r.name + " <" + r.number + ">");
        }
        recipientsText.setText(text);
    }

    void addNumber(String number) {
        String name = AppUtil.getContactName(this, number);
        // Only digits are stored, so "+1 555-1234" becomes "15551234"; the contact name is looked
        // up with the raw typed text.
        addRecipient(new SmsRecipient(name == null ? "" : name, number.replaceAll("\\D", "")));
    }

    /** A typed name: its contact's numbers; one is added at once, several are offered in a list. */
    void addContact(String name) {
        // Cleared first so positions from an earlier lookup cannot mix with this one.
        numbers.clear();
        // The name is a prefix match, so "Jo" returns the numbers of both John and Joan in one
        // list.
        try (Cursor cursor = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER},
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " LIKE ?", new String[]{name + "%"}, null)) {
            while (cursor != null && cursor.moveToNext()) numbers.add(cursor.getString(0));
        } catch (RuntimeException e) {
            // A failed query is only logged and falls through as if no numbers were found, which
            // ends at the toast.
            e.printStackTrace();
        }
        if (numbers.isEmpty()) {
            Toast.makeText(this, R.string.no_number_found, Toast.LENGTH_SHORT).show();
        } else if (numbers.size() == 1) {
            // With exactly one number, position 0 goes straight to the listener without showing
            // the chooser.
            new DialogItemClickListener(2, this).onClick(null, 0);
        } else {
            // The chooser returns the chosen string under "NumberPicked", which onActivityResult
            // maps back to a position in numbers.
            startActivityForResult(new Intent(this, ConfirmDialogue.class).putExtra("Action", "PickFromMultipleContactsForText")
                    .putExtra("Message", getString(R.string.choose_number)).putStringArrayListExtra("Numbers", numbers), PICK_NUMBER);
        }
    }

    /** The number picked in ConfirmDialogue becomes a recipient. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The picked string must still be in numbers; indexOf takes its first occurrence, so a
        // number listed twice resolves to the earlier position.
        if (requestCode == PICK_NUMBER && resultCode == RESULT_OK && data != null && numbers.contains(data.getStringExtra("NumberPicked"))) {
            new DialogItemClickListener(2, this).onClick(null, numbers.indexOf(data.getStringExtra("NumberPicked")));
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.add_recipient) {
            String to = toField.getText().toString().trim();
            if (to.length() == 0) return;
            // Only plus signs, digits, whitespace, parentheses and hyphens count as a number, so
            // "(555) 123-4567" is added directly while anything containing a letter, like "Ann",
            // is looked up as a contact.
            if (to.matches("[+\\d\\s()\\-]+")) addNumber(to);
            else addContact(to);
            // The field is cleared even when the contact lookup found nothing.
            toField.setText("");
            return;
        }
        // Every click that is not the add button is treated as Send, and an empty recipient list
        // stops it here with a toast.
        if (recipients.isEmpty()) {
            Toast.makeText(this, R.string.no_recipient, Toast.LENGTH_SHORT).show();
            return;
        }
        String[] to = new String[recipients.size()];
        for (int i = 0; i < to.length; i++) to[i] = recipients.get(i).number;
        Intent intent = AppHelpers.intentWithExtra("com.elvalio.itelmobiledialer.dialerguiintent", "sendsms", "");
        intent.putExtra("to1", to);
        intent.putExtra("compose", textField.getText().toString());
        // The broadcast reaches only receivers in this process, and the screen closes at once
        // without waiting for any send result.
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        finish();
    }
}
