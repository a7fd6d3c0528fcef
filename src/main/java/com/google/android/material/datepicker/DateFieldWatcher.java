package com.google.android.material.datepicker;

import com.google.android.material.textfield.TextInputLayout;

import java.text.DateFormat;

/** The date-field text watcher (copy of the library's): field, format, and what an invalid date does. */
public class DateFieldWatcher {
    public TextInputLayout textInputLayout;
    public DateFormat dateFormat;

    /** The typed text is not a date. */
    public void onInvalidDate() {
    }
}
