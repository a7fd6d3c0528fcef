package com.elvalio.itelmobiledialer.dialer;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.elvalio.itelmobiledialer.util.BaseActivity;
import com.mxtone.m87282.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Rates: asks the service for the per-minute rate of a typed number (it sends a SIP INFO to the
 * switch and shows the answer).
 */
public class RateActivity extends BaseActivity {

    public EditText numberField;
    /** A contact's numbers offered for picking (app.dialer.ui.DialogItemClickListener 0). */
    public List<String> numbers = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rate_layout);
        numberField = findViewById(R.id.rate_number);
        findViewById(R.id.get_rate).setOnClickListener(v -> requestRate());
    }

    /** An empty field asks nothing. */
    void requestRate() {
        String number = numberField.getText().toString().replaceAll("[^0-9+]", "");
        if (number.isEmpty()) {
            return;
        }
        Intent intent = new Intent(ITelMobileDialerGUI.GUI_INTENT);
        intent.putExtra("get_rate_duration", number);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }
}
