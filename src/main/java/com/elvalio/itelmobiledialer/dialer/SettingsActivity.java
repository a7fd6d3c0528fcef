package com.elvalio.itelmobiledialer.dialer;

import android.content.SharedPreferences;
import android.widget.Spinner;

import com.elvalio.itelmobiledialer.util.BaseActivity;

/** Settings screen (members the payments code reaches). */
public class SettingsActivity extends BaseActivity {
    public Spinner languageSpinner;
    public SharedPreferences preferences;
}
