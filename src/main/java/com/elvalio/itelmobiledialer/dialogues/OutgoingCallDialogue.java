/*
 * Offers two ways to place the number from the phonenumber extra. The app button broadcasts it as
 * startcall on ITelMobileDialerGUI.GUI_INTENT; the phone button sets
 * DialerService.ignoreNextOutgoingCall and starts ACTION_CALL with a tel URI. Any dismissal
 * finishes the activity, so no empty screen stays behind.
 */
package com.elvalio.itelmobiledialer.dialogues;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.elvalio.itelmobiledialer.dialer.ITelMobileDialerGUI;
import com.elvalio.itelmobiledialer.service.DialerService;
import com.elvalio.itelmobiledialer.util.BaseActivity;
import com.mxtone.m87282.R;

/** A call dialled in the phone's own dialer was held back: call it through the app or the phone. */
public class OutgoingCallDialogue extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String number = getIntent().getStringExtra("phonenumber");
        new AlertDialog.Builder(this)
                .setTitle(number)
                .setMessage(R.string.outgoing_call_message)
                .setPositiveButton(R.string.call_with_app, (d, w) -> {
                    Intent intent = new Intent(ITelMobileDialerGUI.GUI_INTENT);
                    intent.putExtra("startcall", number);
                    LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
                })
                .setNegativeButton(R.string.call_with_phone, (d, w) -> {
                    // Set before the call is started, so the flag is already in place when that
                    // outgoing call is seen.
                    DialerService.ignoreNextOutgoingCall = true;
                    // Uri.fromParts encodes the number as the scheme-specific part, so characters
                    // such as # stay part of the number; ACTION_CALL needs the CALL_PHONE
                    // permission.
                    startActivity(new Intent(Intent.ACTION_CALL, Uri.fromParts("tel", number, null)));
                })
                .setOnDismissListener(d -> finish())
                .show();
    }
}
