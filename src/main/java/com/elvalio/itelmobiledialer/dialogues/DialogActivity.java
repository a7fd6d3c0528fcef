package com.elvalio.itelmobiledialer.dialogues;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;

import com.elvalio.itelmobiledialer.service.DialerService;
import com.elvalio.itelmobiledialer.util.BaseActivity;
import com.mxtone.m87282.R;

import dialog.listeners.DialogButtonListener;
import dialog.listeners.DialogCancelListener;
import dialog.listeners.DialogDismissClickListener;
import dialog.listeners.DialogDismissListener;

/**
 * A message from the service shown as a dialog over whatever is on screen (extras
 * KEY_DIALOG_TYPE, KEY_DIALOG_MESSAGE and, for a link button, KEY_DIALOG_LINK).
 */
public class DialogActivity extends BaseActivity {

    public enum DialogType { COUNTRY_NOT_ALLOWED, MESSAGE }

    public String linkUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        DialogType type = (DialogType) intent.getSerializableExtra("KEY_DIALOG_TYPE");
        linkUrl = intent.getStringExtra("KEY_DIALOG_LINK");
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setTitle(R.string.app_name)
                .setMessage(intent.getStringExtra("KEY_DIALOG_MESSAGE"));
        if (type == DialogType.COUNTRY_NOT_ALLOWED) {
            // The app cannot be used from here: closing the dialog ends it.
            builder.setPositiveButton(R.string.ok, new DialogButtonListener(this, 2))
                    .setOnCancelListener(new DialogCancelListener(this, 0));
        } else {
            builder.setPositiveButton(R.string.ok, new DialogButtonListener(this, 0))
                    .setOnCancelListener(new DialogCancelListener(this, 1));
            if (linkUrl != null) {
                builder.setNeutralButton(R.string.open_link, new DialogButtonListener(this, 3));
                builder.setNegativeButton(R.string.close, new DialogDismissClickListener(0));
            }
        }
        // However the dialog goes (OK, close, back), no empty activity stays behind it.
        builder.setOnDismissListener(new DialogDismissListener(this, type == DialogType.COUNTRY_NOT_ALLOWED ? 0 : 1));
        builder.show();
    }

    /** The user has read a blocking message: the service stops and the app closes. */
    public void onDialogFinished() {
        stopService(new Intent(this, DialerService.class));
        finishAffinity();
    }
}
