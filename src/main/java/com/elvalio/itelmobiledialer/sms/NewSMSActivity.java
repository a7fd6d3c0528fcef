package com.elvalio.itelmobiledialer.sms;

import android.app.Activity;

import java.util.ArrayList;

import sms.SmsMessage;

/**
 * SMS compose screen (members the dialogs use).
 */
public class NewSMSActivity extends Activity {
    public ArrayList numbers = new ArrayList();
    public final ArrayList<SmsMessage> recipients = new ArrayList<>();

    public void addRecipient(SmsMessage recipient) {
        recipients.add(recipient);
    }
}
