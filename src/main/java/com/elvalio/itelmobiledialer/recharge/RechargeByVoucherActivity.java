package com.elvalio.itelmobiledialer.recharge;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.EditText;

import com.elvalio.itelmobiledialer.util.RechargeUtil;
import com.mxtone.m87282.R;

import recharge.RechargeTask;

/**
 * Recharge the VoIP account with a voucher: the number typed here goes to the recharge server
 * (preference "recharge_url") for the account in the preference "username".
 */
public class RechargeByVoucherActivity extends Activity {
    public RechargeUtil rechargeUtil;
    public EditText voucherNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recharge_by_voucher);
        rechargeUtil = new RechargeUtil(this);
        voucherNumber = findViewById(R.id.voucher_number);
        findViewById(R.id.recharge_button).setOnClickListener(view -> {
            SharedPreferences preferences = getSharedPreferences("MobileDialer", 0);
            String url = preferences.getString("recharge_url", getString(R.string.recharge_url));
            new RechargeTask(rechargeUtil, url, preferences.getString("username", ""), voucherNumber.getText().toString().trim()).execute(new String[0]);
        });
    }
}
