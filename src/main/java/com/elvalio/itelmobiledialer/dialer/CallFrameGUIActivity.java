package com.elvalio.itelmobiledialer.dialer;

import android.content.Intent;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.elvalio.itelmobiledialer.util.RechargeUtil;

/** The in-call screen (written by the calls' owner); here only the members the DTMF keypad uses. */
public class CallFrameGUIActivity extends AppCompatActivity {
    public TextView dtmfInput;
    public RechargeUtil rechargeUtil;

    /** Hands one command to the service, e.g. ("send_dtmf", "5"). */
    public void sendEvent(String key, String value) {
        Intent intent = new Intent(ITelMobileDialerGUI.GUI_INTENT);
        intent.putExtra(key, value);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }
}
