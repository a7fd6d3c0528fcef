package com.elvalio.itelmobiledialer.dialer;

import android.app.Activity;

/** The main screen that the start-up gate leads to. */
public class RootActivity extends Activity {
}
