/*
 * Comparator for String arrays that reads only element 0, parsing it with a new SimpleDateFormat
 * on every call and comparing the second date to the first, which reverses the usual order.
 */
package recharge;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;

/**
 * Compares report entries ({date, text}) by their timestamp in day-month-year form with 24-hour
 * time, newest first.
 */
public final class DateComparator implements Comparator {
    @Override
    public final int compare(Object left, Object right) {
        String[] first = (String[]) left;
        String[] second = (String[]) right;
        first.getClass();
        DateFormat firstFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
        Date firstDate = null;
        try {
            firstDate = firstFormat.parse(first[0]);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // A string that fails to parse prints its stack trace and makes the pair compare as 0,
        // whichever side failed. When the second entry's time is later, compareTo returns a
        // positive value, so the first entry sorts after it.
        if (firstDate != null) {
            second.getClass();
            DateFormat secondFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
            Date secondDate = null;
            try {
                secondDate = secondFormat.parse(second[0]);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            if (secondDate != null) {
                return secondDate.compareTo(firstDate);
            }
        }
        return 0;
    }
}
