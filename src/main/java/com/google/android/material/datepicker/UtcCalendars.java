/*
 * Builds today's date in UTC, at midnight.
 */
package com.google.android.material.datepicker;

import java.util.Calendar;
import java.util.TimeZone;

/** UTC dates (copy of the library's). */
public final class UtcCalendars {
    /** Today at midnight, UTC. */
    public static Calendar getTodayCalendar() {
        Calendar today = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        Calendar day = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        // clear() zeroes every field, so after set() the time is 00:00:00.000.
        day.clear();
        day.set(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
        return day;
    }
}
