/*
 * Checks that DateComparator orders rows by the dd-MM-yyyy HH:mm:ss date in their first column,
 * newest first.
 */
package recharge;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class DateComparatorTest {

    @Test
    public void sortsByDayMonthYearTimeNewestFirst() {
        List<String[]> rows = new ArrayList<>(Arrays.asList(
                new String[]{"02-01-2025 08:00:00", "a"},
                new String[]{"01-02-2024 23:59:59", "b"},
                new String[]{"02-01-2025 17:30:00", "c"},
                new String[]{"31-12-2024 00:00:01", "d"}));
        Collections.sort(rows, new DateComparator());
        StringBuilder order = new StringBuilder();
        for (String[] row : rows) {
            order.append(row[1]);
        }
        // c and a share a day, so the time decides; d and b share a year, so the month decides.
        // Plain text order would wrongly put d first.
        assertEquals("cadb", order.toString());
    }
}
