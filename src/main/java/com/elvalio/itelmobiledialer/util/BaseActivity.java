package com.elvalio.itelmobiledialer.util;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/** The app's base activity. */
public class BaseActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtil.context = getApplicationContext();
    }
}
