/*
 * Holds the settings screen and the static applyLanguage helper that every screen uses.
 * applyLanguage reads language_iso_position from the "MobileDialer" preferences, clamps it into
 * the language_iso array and sets that locale as the default and on both the context's and the
 * application's resources. onCreate ties each control straight to those preferences or to local
 * broadcasts on ITelMobileDialerGUI.GUI_INTENT: a language change is confirmed first, the
 * integration choice and operator code are saved at once, and the PIN and password are only sent
 * for checking, not saved here.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.util.BaseActivity;
import com.mxtone.m87282.R;

import java.util.Locale;

import app.dialer.ui.DialogClickListener;
import app.dialer.ui.LanguageChangeClickListener;
import app.dialer.ui.UrlClickableSpan;

/** Settings: language (applied after a restart), native-dialer integration, operator code, links. */
public class SettingsActivity extends BaseActivity {

    public static int mode;

    public SharedPreferences preferences;
    public Spinner languageSpinner;

    /** Puts the saved language on the app's resources; every screen calls it before its layout. */
    public static void applyLanguage(Context context) {
        // The stored position indexes this array and the spinner's languages array alike, so both
        // arrays must list the same languages in the same order.
        String[] isos = context.getResources().getStringArray(R.array.language_iso);
        int position = context.getSharedPreferences("MobileDialer", Context.MODE_PRIVATE).getInt("language_iso_position", 0);
        // The position is clamped into range: a stored 7 with five codes gives index 4, a negative
        // one gives 0; the array must not be empty, since index 0 is then still read.
        Locale locale = new Locale(isos[Math.max(0, Math.min(position, isos.length - 1))]);
        // Sets the process-wide default too, so locale-dependent formatting outside resources also
        // follows the choice.
        Locale.setDefault(locale);
        // Updates the application's resources as well as this context's, so strings fetched
        // through the application context use the same language.
        for (Resources res : new Resources[]{context.getResources(), context.getApplicationContext().getResources()}) {
            // Works on a copy so the resources' own configuration object is not changed in place
            // before updateConfiguration applies it.
            Configuration config = new Configuration(res.getConfiguration());
            config.setLocale(locale);
            res.updateConfiguration(config, res.getDisplayMetrics());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_layout);
        preferences = getSharedPreferences("MobileDialer", MODE_PRIVATE);

        languageSpinner = findViewById(R.id.language_spinner);
        languageSpinner.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_item,
                getResources().getStringArray(R.array.languages)));
        // Selected without animation before the listener is attached; a selection callback fired
        // later on first layout carries the stored position and is filtered out below.
        languageSpinner.setSelection(preferences.getInt("language_iso_position", 0), false);
        languageSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Only a position different from the saved one asks to restart, so initial or
                // repeated callbacks with the current language do nothing.
                if (position != preferences.getInt("language_iso_position", 0)) {
                    confirmLanguage(position);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        RadioGroup integrate = findViewById(R.id.integrate_native);
        // The stored value is the view id of the checked radio button, defaulting to the yes
        // button; commit writes it synchronously on each change.
        integrate.check(preferences.getInt("integratewithdialer", R.id.integrate_native_yes));
        integrate.setOnCheckedChangeListener((group, checkedId) ->
                preferences.edit().putInt("integratewithdialer", checkedId).commit());

        EditText opCode = findViewById(R.id.settings_opcode);
        opCode.setText(preferences.getString("op_code", ""));
        findViewById(R.id.save_opcode).setOnClickListener(v -> {
            // commit is synchronous and runs before the broadcast, so whatever handles
            // restart_sip_provider already finds the new trimmed code saved.
            preferences.edit().putString("op_code", opCode.getText().toString().trim()).commit();
            androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this)
                    .sendBroadcast(new android.content.Intent(ITelMobileDialerGUI.GUI_INTENT).putExtra("restart_sip_provider", ""));
            // With a started_from extra the screen was opened for a result: it reports RESULT_OK
            // and closes; otherwise it stays open after saving.
            if (getIntent().hasExtra("started_from")) {
                setResult(RESULT_OK);
                finish();
            }
        });

        // The account (PIN and password) goes to the engine to check; it stores it once the switch takes it.
        EditText pin = findViewById(R.id.settings_pin);
        // Only the PIN is prefilled from the saved username; the password field always starts
        // empty.
        pin.setText(preferences.getString("username", ""));
        EditText password = findViewById(R.id.settings_password);
        findViewById(R.id.save_account).setOnClickListener(v -> {
            // The PIN is trimmed but the password is sent as typed, so spaces in a password are
            // kept.
            android.content.Intent check = new android.content.Intent(ITelMobileDialerGUI.GUI_INTENT).putExtra("CHECK_PIN_VALIDITY", "")
                    .putExtra("PIN", pin.getText().toString().trim()).putExtra("pass", password.getText().toString());
            androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this).sendBroadcast(check);
        });

        String url = getString(R.string.help_url);
        // The help link is one span over the whole URL text; LinkMovementMethod below is what
        // makes the span react to taps.
        SpannableString link = new SpannableString(url);
        link.setSpan(new UrlClickableSpan(this, url), 0, url.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        TextView links = findViewById(R.id.links);
        links.setText(link);
        links.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /** A new language takes a restart: asks first; "No" puts the spinner back. */
    void confirmLanguage(int position) {
        // Not cancelable, so back cannot leave the spinner on an unconfirmed language; one of the
        // two buttons must be chosen.
        new AlertDialog.Builder(this)
                .setMessage(R.string.language_restart_message)
                .setPositiveButton(R.string.yes, new LanguageChangeClickListener(this, position))
                .setNegativeButton(R.string.cancel, new DialogClickListener(1, this))
                .setCancelable(false)
                .show();
    }
}
