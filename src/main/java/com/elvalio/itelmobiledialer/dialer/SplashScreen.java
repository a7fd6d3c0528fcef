package com.elvalio.itelmobiledialer.dialer;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.elvalio.itelmobiledialer.util.BaseActivity;
import com.mxtone.m87282.R;

import app.dialer.ui.OpCodeSaveClickListener;

/**
 * The app's splash while it registers; asks for the operator code and hands a new one to the
 * running service, which restarts its engine with it.
 */
public class SplashScreen extends BaseActivity {

    public SharedPreferences preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.startup_layout);
        preferences = getSharedPreferences("MobileDialer", MODE_PRIVATE);
        View layout = getLayoutInflater().inflate(R.layout.edittext_operatorcode, null);
        EditText edit = layout.findViewById(R.id.opcode);
        edit.setText(preferences.getString("op_code", ""));
        new AlertDialog.Builder(this)
                .setTitle(R.string.operator_code)
                .setMessage(R.string.opcode_message)
                .setView(layout)
                .setPositiveButton(R.string.ok, new OpCodeSaveClickListener(this, edit, 1))
                .setOnDismissListener(dialog -> finish())
                .show();
    }
}
