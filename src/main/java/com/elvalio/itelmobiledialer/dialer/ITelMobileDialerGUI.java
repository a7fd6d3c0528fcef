/*
 * Runs the dialer screen. It builds a 4x3 key grid from KEYS, edits the number field at the caret,
 * plays DTMF feedback, and talks to the dialer service only through local broadcasts on
 * GUI_INTENT. Status and balance come back on the service's UPDATE_STATUS broadcast, whose
 * receiver is registered only between onResume and onPause. The call button passes three checks in
 * order (operator code, stored username, non-empty number) before it sends "startcall". Prompts go
 * through ConfirmDialogue, and the "Return Action" extra of its result drives the sign-up, PIN,
 * reset and credential steps in onActivityResult.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Bundle;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.elvalio.itelmobiledialer.customview.NumberView;
import com.elvalio.itelmobiledialer.util.BaseActivity;
import com.mxtone.m87282.R;

import app.dialer.ui.DialPadClickListener;
import app.dialer.ui.DialPadLongClickListener;
import app.dialer.ui.DialerGuiCancelListener;
import app.dialer.ui.DialerGuiClickListener;
import app.dialer.ui.DialogClickListener;
import app.dialer.ui.EmptyActionModeCallback;
import app.dialer.ui.OpCodeSaveClickListener;

/** The dialer tab: number field, dial pad with key tones, call button, operator-code dialogs. */
public class ITelMobileDialerGUI extends BaseActivity {

    /**
     * Action of every broadcast this screen sends; the extra's key names the command, such as
     * startcall, restart_sip_provider, requesttype or GET_REGISTRATION_STATUS.
     */
    public static final String GUI_INTENT = "com.elvalio.itelmobiledialer.dialerguiintent";
    /** Dialog ids: 13 asks for the operator code, 14 says that none is set. */
    public static final int DIALOG_OPERATOR_CODE = 13;
    public static final int DIALOG_NO_OPERATOR_CODE = 14;
    /**
     * Request code for ConfirmDialogue; onActivityResult reads a returned action only for this
     * code.
     */
    static final int REQUEST_CONFIRM = 2;
    /**
     * Key labels in row-major order at index row*3+col, so row 3 gives "*" at index 9, "0" at 10
     * and "#" at 11.
     */
    static final String[] KEYS = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "*", "0", "#"};

    /**
     * Static, so other classes can read it; it is true only between onResume and onPause.
     */
    public static boolean active;

    public NumberView numberView;
    public PopupWindow tooltipWindow;
    public boolean wifiSettingsOpened;
    public String operatorCode;
    public SharedPreferences preferences;
    private ToneGenerator toneGenerator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialer_layout);
        preferences = getSharedPreferences("MobileDialer", MODE_PRIVATE);
        // Read once here and reloaded in onActivityResult for request code 1; an unset code is the
        // empty string, which startCall treats as missing.
        operatorCode = preferences.getString("op_code", "");
        numberView = findViewById(R.id.numberView);
        numberView.setCustomSelectionActionModeCallback(new EmptyActionModeCallback());
        numberView.setOnLongClickListener(new DialPadLongClickListener(this, 1));
        LinearLayout pad = findViewById(R.id.dialpad);
        LayoutInflater inflater = getLayoutInflater();
        DialPadClickListener click = new DialPadClickListener(this);
        DialPadLongClickListener longClick = new DialPadLongClickListener(this, 0);
        for (int row = 0; row < 4; row++) {
            LinearLayout line = new LinearLayout(this);
            // Each row gets height 0 and weight 1, so the four rows share the pad's height
            // equally.
            pad.addView(line, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
            for (int col = 0; col < 3; col++) {
                View key = inflater.inflate(R.layout.dialpad_key, line, false);
                ((TextView) key.findViewById(R.id.textNumber)).setText(KEYS[row * 3 + col]);
                // All twelve keys share one click listener and one long-click listener instance.
                key.setOnClickListener(click);
                key.setOnLongClickListener(longClick);
                line.addView(key);
            }
        }
        findViewById(R.id.delete_button).setOnClickListener(v -> deleteDigit());
        // Long press clears the whole number through setDialNumber, which also refreshes the rate;
        // returning true consumes the press.
        findViewById(R.id.delete_button).setOnLongClickListener(v -> {
            setDialNumber("");
            return true;
        });
        findViewById(R.id.call_button).setOnClickListener(v -> startCall());
        // The ToneGenerator constructor can throw a RuntimeException when the audio system refuses
        // it; the generator is then left null, and handleKey plays no tone.
        try {
            toneGenerator = new ToneGenerator(AudioManager.STREAM_DTMF, 80);
        } catch (RuntimeException e) {
            toneGenerator = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        active = true;
        // Registered only while resumed, so updates sent in the background are not received; the
        // GET_REGISTRATION_STATUS request goes out after registration so that any reply can reach
        // the receiver.
        LocalBroadcastManager.getInstance(this).registerReceiver(statusReceiver,
                new android.content.IntentFilter(com.elvalio.itelmobiledialer.service.DialerService.UPDATE_STATUS));
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(GUI_INTENT).putExtra("GET_REGISTRATION_STATUS", ""));
    }

    /** The engine's registration status and balance, shown above the number. */
    private String engineStatus = "", engineBalance = "";
    /**
     * Set on the first credential prompt and never cleared, so the prompt appears at most once per
     * activity instance.
     */
    private boolean credentialAsked;
    private final android.content.BroadcastReceiver statusReceiver = new android.content.BroadcastReceiver() {
        @Override
        public void onReceive(android.content.Context context, Intent intent) {
            // Status and balance may arrive in separate intents; each value is kept until it is
            // replaced, so an intent carrying only one still shows both. For example, status
            // "Registered" with an empty balance shows "Registered" after trim.
            if (intent.hasExtra("status")) {
                engineStatus = intent.getStringExtra("status");
            }
            if (intent.hasExtra("balance")) {
                engineBalance = intent.getStringExtra("balance");
            }
            ((TextView) findViewById(R.id.status_text)).setText((engineStatus + "  " + engineBalance).trim());
            // The switch refused the stored password: asks whether to enter the account again (once).
            if (getString(R.string.password_is_not_correct).equals(intent.getStringExtra("status"))
                    && preferences.getString("username", "").length() > 0 && !credentialAsked) {
                credentialAsked = true;
                confirm("CredentialAlert", R.string.credential_alert_message);
            }
        }
    };

    @Override
    protected void onPause() {
        active = false;
        LocalBroadcastManager.getInstance(this).unregisterReceiver(statusReceiver);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Null when construction failed in onCreate; otherwise release frees the generator's audio
        // resources.
        if (toneGenerator != null) {
            toneGenerator.release();
        }
        super.onDestroy();
    }

    /** Inserts at the caret, replacing a selection. */
    public void appendDigits(String digits) {
        Editable text = numberView.getText();
        // Without a selection both bounds are -1, so end < 0 and the digits go at the end.
        // Otherwise the lower bound is clamped to 0; for example, selection 2..5 in "12345678"
        // replaced by "9" gives "129678".
        int start = Math.max(0, Math.min(numberView.getSelectionStart(), numberView.getSelectionEnd()));
        int end = Math.max(numberView.getSelectionStart(), numberView.getSelectionEnd());
        if (end < 0) {
            start = end = text.length();
        }
        text.replace(start, end, digits);
    }

    /** Removes the selection, or the digit before the caret. */
    void deleteDigit() {
        Editable text = numberView.getText();
        // With no selection (bounds -1) the caret counts as the end of the text; a caret at 0
        // deletes nothing. For example, "555" with the caret at 3 loses index 2 and becomes "55".
        int start = Math.min(numberView.getSelectionStart(), numberView.getSelectionEnd());
        int end = Math.max(numberView.getSelectionStart(), numberView.getSelectionEnd());
        if (end < 0) {
            start = end = text.length();
        }
        if (start != end) {
            text.delete(start, end);
        } else if (start > 0) {
            text.delete(start - 1, start);
        }
        // Refreshes the rate after every delete, even when nothing was removed.
        onNumberChanged(this);
    }

    public static void onNumberChanged(ITelMobileDialerGUI gui) {
        // The typed number's rate, asked of the engine that RootActivity is bound to (shown as on the Rates screen).
        if (gui.getParent() instanceof RootActivity) {
            new common.DispatchRunnable(6, gui, gui.numberView.getText().toString()).run();
        }
    }

    /** Key feedback: DTMF tone codes 0-9, 10 for '*', 11 for '#'. */
    public void handleKey(int code) {
        if (toneGenerator != null) {
            // The second argument is the tone length in milliseconds; the volume of 80 was fixed
            // when the generator was built.
            toneGenerator.startTone(code, 150);
        }
    }

    public void setDialNumber(String number) {
        numberView.setText(number);
        // Moves the caret to the end, so the next key press appends after the new number.
        numberView.setSelection(numberView.getText().length());
        onNumberChanged(this);
    }

    /** The call button: asks the service to call the typed number. */
    void startCall() {
        String number = numberView.getText().toString().trim();
        // The checks run in this order: with no operator code, DIALOG_NO_OPERATOR_CODE shows even
        // when the username and number are empty. A number that is blank after trim is ignored
        // without any message.
        if (operatorCode == null || operatorCode.trim().isEmpty()) {
            openDialog(DIALOG_NO_OPERATOR_CODE, createDialogArgs());
            return;
        }
        // A missing username means there is no account; the sign-up confirmation starts the flow
        // that onActivityResult continues.
        if (preferences.getString("username", "").isEmpty()) {
            confirm("SignUpConfirmAlert", R.string.signup_confirm_message);
            return;
        }
        if (number.isEmpty()) {
            return;
        }
        Intent intent = new Intent(GUI_INTENT);
        intent.putExtra("startcall", number);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /** A newly saved operator code restarts the engine with it; an empty one is asked for again. */
    public void applyOperatorCode() {
        // A blank code shows the no_operator_code toast and sends no restart.
        if (operatorCode.trim().isEmpty()) {
            Toast.makeText(this, R.string.no_operator_code, Toast.LENGTH_LONG).show();
            return;
        }
        Intent intent = new Intent(GUI_INTENT);
        intent.putExtra("restart_sip_provider", "");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /** Asks ConfirmDialogue; its answer comes back to onActivityResult. */
    void confirm(String action, int message) {
        // onActivityResult matches the "Return Action" extra of the result against the action
        // strings passed here.
        startActivityForResult(new Intent(this, com.elvalio.itelmobiledialer.dialogues.ConfirmDialogue.class)
                .putExtra("Action", action).putExtra("Message", getString(message)), REQUEST_CONFIRM);
    }

    void sendCommand(String key, String value) {
        // One extra per broadcast; for example, sendCommand("requesttype", "signup") sends
        // GUI_INTENT with requesttype=signup.
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(GUI_INTENT).putExtra(key, value));
    }

    public Bundle createDialogArgs() {
        // Carries the current operatorCode under "op_code"; it may be empty.
        Bundle args = new Bundle();
        args.putString("op_code", operatorCode);
        return args;
    }

    /** Shows a dialog built afresh (onCreateDialog takes its values from createDialogArgs). */
    public void openDialog(int id, Bundle args) {
        // removeDialog drops the cached instance, so onCreateDialog runs again and the edit field
        // shows the current operatorCode rather than a stale one.
        removeDialog(id);
        showDialog(id, args);
    }

    public void onDialogClosed() {
        numberView.requestFocus();
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // The one-argument onCreateDialog receives no args bundle, so the values are rebuilt from
        // the fields.
        Bundle args = createDialogArgs();
        if (id == DIALOG_OPERATOR_CODE) {
            View layout = getLayoutInflater().inflate(R.layout.edittext_operatorcode, null);
            EditText edit = layout.findViewById(R.id.opcode);
            edit.setText(args.getString("op_code"));
            return new AlertDialog.Builder(this)
                    .setTitle(R.string.operator_code)
                    .setMessage(R.string.opcode_message)
                    .setView(layout)
                    .setPositiveButton(R.string.ok, new OpCodeSaveClickListener(this, edit, 0))
                    .setNegativeButton(R.string.cancel, new DialerGuiClickListener(this, 0))
                    .setOnCancelListener(new DialerGuiCancelListener(this, 2))
                    .create();
        }
        // The buttons are labelled operator code, settings and Wi-Fi settings; cancelling the
        // dialog goes to its own listener.
        if (id == DIALOG_NO_OPERATOR_CODE) {
            return new AlertDialog.Builder(this)
                    .setTitle(R.string.app_name)
                    .setMessage(R.string.no_operator_code)
                    .setPositiveButton(R.string.operator_code, new DialerGuiClickListener(this, 4))
                    .setNeutralButton(R.string.settings, new DialogClickListener(0, this))
                    .setNegativeButton(R.string.wifi_settings, new DialerGuiClickListener(this, 1))
                    .setOnCancelListener(new DialerGuiCancelListener(this, 1))
                    .create();
        }
        // Other ids fall through to the platform default.
        return super.onCreateDialog(id);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result with request code 1 reloads operatorCode from preferences, so startCall sees
        // the saved value.
        if (requestCode == 1) {
            operatorCode = preferences.getString("op_code", "");
        }
        // Only ConfirmDialogue results that carry data yield an action; anything else gives null,
        // and no branch below matches.
        String action = requestCode == REQUEST_CONFIRM && data != null ? data.getStringExtra("Return Action") : null;
        if ("SignUpConfirmAlert".equals(action)) {
            // The switch makes the account and sends its PIN; the user confirms once it is there.
            sendCommand("requesttype", "signup");
            // The PIN prompt follows the signup request at once, and confirming it sends
            // pinverification.
            confirm("SignUpPinAlert", R.string.signup_pin_message);
        } else if ("SignUpPinAlert".equals(action)) {
            sendCommand("requesttype", "pinverification");
        } else if ("ResetNumberView".equals(action)) {
            setDialNumber("");
        } else if ("CredentialAlert".equals(action)) {
            // The refused account is dropped: the one entered in Settings and taken by the switch is stored (PinChangeTask).
            preferences.edit().remove("username").remove("password").commit();
            // commit() writes synchronously, so Settings opens with the username and password
            // already removed.
            startActivity(new Intent(this, SettingsActivity.class));
        }
    }
}
