package com.elvalio.itelmobiledialer.util;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.elvalio.itelmobiledialer.dialer.SettingsActivity;

/** The app's base screen: shows itself in the language chosen in the settings. */
public abstract class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        SettingsActivity.applyLanguage(this);
        super.onCreate(savedInstanceState);
    }
}
