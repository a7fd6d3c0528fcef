package com.elvalio.itelmobiledialer.util;

import androidx.appcompat.app.AppCompatActivity;

/** Base of the app's AppCompat screens. */
public abstract class BaseActivity extends AppCompatActivity {
}
