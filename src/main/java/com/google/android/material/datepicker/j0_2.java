package com.google.android.material.datepicker;

import java.util.Calendar;
import java.util.TimeZone;

/** Date-picker time helper: f() today in UTC. */
public class j0_2 {
    public static Calendar f() {
        return Calendar.getInstance(TimeZone.getTimeZone("UTC"));
    }
}
