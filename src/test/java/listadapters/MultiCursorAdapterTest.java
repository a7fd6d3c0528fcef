/*
 * Checks the call-duration label built from a millisecond string and a minute length, and the
 * initials taken from a display name.
 */
package listadapters;

import static org.junit.Assert.assertEquals;

import com.elvalio.itelmobiledialer.util.AppUtil;

import org.junit.Test;

public class MultiCursorAdapterTest {
    @Test
    public void durationsAtWholeHoursAndMinutes() {
        // Hours are unpadded, while minutes and seconds use two digits; under a minute only
        // seconds show, and 59999 ms truncates to 59s.
        assertEquals("Duration: 1h:00m:00s", MultiCursorAdapter.durationText("3600000", 60));
        assertEquals("Duration: 01m:00s", MultiCursorAdapter.durationText("60000", 60));
        assertEquals("Duration: 1h:00m:05s", MultiCursorAdapter.durationText("3605000", 60));
        assertEquals("Duration: 59s", MultiCursorAdapter.durationText("59999", 60));
    }

    @Test
    public void durationScalesByMinuteLength() {
        // With a 30-second minute, 90000 ms counts as 3 minutes; a minute length of 0 gives the
        // same result as 60.
        assertEquals("Duration: 03m:00s", MultiCursorAdapter.durationText("90000", 30));
        assertEquals("Duration: 01m:30s", MultiCursorAdapter.durationText("90000", 0));
    }

    @Test
    public void avatarInitials() {
        // Repeated spaces are skipped, letters are uppercased, and a blank name gives an empty
        // string.
        assertEquals("JS", AppUtil.initials("john  Smith"));
        assertEquals("A", AppUtil.initials("alice"));
        assertEquals("", AppUtil.initials(" "));
    }
}
