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
    public final int compare(Object obj, Object obj2) {
        String[] first = (String[]) obj;
        String[] second = (String[]) obj2;
        first.getClass();
        // A fresh formatter per call means no SimpleDateFormat state is shared across threads.
        DateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
        Date date = null;
        try {
            date = simpleDateFormat.parse(first[0]);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if (date != null) {
            second.getClass();
            DateFormat simpleDateFormat2 = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
            Date date2 = null;
            try {
                date2 = simpleDateFormat2.parse(second[0]);
            } catch (ParseException e2) {
                e2.printStackTrace();
            }
            if (date2 != null) {
                return date2.compareTo(date);
            }
        }
        // If either date cannot be parsed, the result is 0, so such entries compare as equal.
        return 0;
    }
}
