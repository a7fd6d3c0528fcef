package com.elvalio.itelmobiledialer.dialer;

import android.app.Activity;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Rate look-up screen (members the dialogs use).
 */
public class RateActivity extends Activity {
    public TextView numberField;
    public ArrayList numbers = new ArrayList();
}
