package com.elvalio.itelmobiledialer.recharge;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.mxtone.m87282.R;

/**
 * The ways to recharge the account, opened from the recharge report.
 */
public class RechargeOptionsActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recharge_options);
        findViewById(R.id.recharge_by_voucher).setOnClickListener(view -> startActivity(new Intent(this, RechargeByVoucherActivity.class)));
    }
}
