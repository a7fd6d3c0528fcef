package com.google.android.material.datepicker;

import android.content.Context;
import android.widget.EditText;

import java.text.DateFormat;

/** Date text-watcher holder: b the input showing the format error (m), d the date format, a() after the error. */
public class i_2 {
    public Input b;
    public DateFormat d;

    public void a() {
    }

    public static class Input extends EditText {
        public Input(Context context) {
            super(context);
        }

        public void m(String error) {
            setError(error);
        }
    }
}
