/*
 * Drives CallLogFragment against calls written straight into the DialerStore singleton, checking
 * paging, row rendering, select-all deletion and the row tap that hands a number to the dial pad.
 * Each test clears DialerStore.instance and fills the store through addCall. It then calls show,
 * which attaches the fragment to a bare FragmentActivity and spins the main looper with waitFor
 * until the fragment's cursor is set. Rows are built on demand by asking the adapter for a view,
 * so their CallLogHolder tags can be inspected without a laid-out list.
 */
package com.elvalio.itelmobiledialer.calllog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.elvalio.itelmobiledialer.dialer.ITelMobileDialerGUI;
import com.elvalio.itelmobiledialer.dialer.RootActivity;
import com.mxtone.m87282.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import app.db.CallRecord;
import app.db.DialerStore;
import listadapters.CallLogHolder;

@RunWith(RobolectricTestRunner.class)
public class CallLogFragmentTest {
    CallLogFragment fragment;

    /** Runs the main looper until the background loader has delivered. */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls at most 200 times with a 10 ms sleep each, about two seconds, and idles the main
        // looper every round so results posted back to the main thread actually run; it stops
        // early once the condition holds.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Checks once more after the loop, so a condition that never became true fails the test
        // instead of falling through.
        assertTrue("timed out", done.getAsBoolean());
    }

    static void addCall(String number, int type, long duration) {
        CallRecord call = new CallRecord();
        call.number = number;
        // The type is narrowed to short; the tests use 0, 1 and 2, and type 2 is the one the
        // red-text test expects to be drawn as missed.
        call.type = (short) type;
        // Every call is stamped with the current time, which is why the first row's header reads
        // "Today".
        call.timestamp = System.currentTimeMillis();
        call.duration = duration;
        DialerStore.getInstance(RuntimeEnvironment.getApplication()).insertCallLog(call);
    }

    @Before
    public void setUp() {
        // Clears the shared static instance before each test, so the first getInstance call in the
        // test is not handed an instance left by an earlier test.
        DialerStore.instance = null;
    }

    void show() throws InterruptedException {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        fragment = new CallLogFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        // commitNow attaches the fragment synchronously, but the cursor is filled later, hence the
        // wait.
        waitFor(() -> fragment.cursor != null);
    }

    View row(int position) {
        // Passing null as convertView makes the adapter create and bind a fresh row; binding the
        // last loaded position is also what requests the next page.
        return fragment.adapter.getView(position, null, fragment.listView);
    }

    @Test
    public void listsCallsInPagesOf50WithTodayHeader() throws InterruptedException {
        // 60 calls whose types cycle through 0, 1 and 2, each lasting 90000 ms, which is 1 minute
        // 30 seconds and so shows as "Duration: 01m:30s".
        for (int i = 0; i < 60; i++) addCall("100" + i, i % 3, 90000);
        show();
        // Before any paging only the first page of 50 is in the adapter, leaving 10 calls
        // unloaded.
        assertEquals(50, fragment.listView.getAdapter().getCount());
        CallLogHolder first = (CallLogHolder) row(0).getTag();
        assertEquals("Today", first.dateHeader.getText().toString());
        assertEquals(View.VISIBLE, first.headerLayout.getVisibility());
        assertEquals("Duration: 01m:30s", first.durationText.getText().toString());
        // The second row has the same date as the first, so its header stays hidden.
        assertEquals(View.GONE, ((CallLogHolder) row(1).getTag()).headerLayout.getVisibility());
        row(49); // the last row asks for the next page
        // 60 is the first page of 50 plus a second page of the remaining 10, and that short page
        // marks everything as loaded.
        waitFor(() -> fragment.itemCount == 60);
        assertTrue(fragment.allLoaded);
    }

    @Test
    public void selectAllThenDeleteEmptiesTheLog() throws InterruptedException {
        for (int i = 0; i < 3; i++) addCall("200" + i, 0, 1000);
        show();
        // The first delete press only switches to selection mode; the second press, after
        // select-all, deletes the selected rows.
        fragment.deleteButton.performClick();
        assertTrue(fragment.selectionMode);
        fragment.itemCount = 5; // more than the cursor holds: select all stops at its end
        fragment.selectAllCheckBox.performClick();
        assertEquals(3, fragment.selectedIds.size());
        fragment.deleteButton.performClick();
        // After the delete the reloaded log holds no rows.
        waitFor(() -> fragment.itemCount == 0);
    }

    @Test
    public void missedCallShowsRedAndRowTapFillsTheDialPad() throws InterruptedException {
        addCall("5551234", 2, 0);
        show();
        CallLogHolder holder = (CallLogHolder) row(0).getTag();
        // A type-2 call with zero duration draws its name in the red color resource.
        assertEquals(RuntimeEnvironment.getApplication().getColor(R.color.red), holder.nameText.getCurrentTextColor());
        String[] dialed = new String[1];
        // The anonymous subclasses override only what the row tap uses: the root switches tabs and
        // returns the current activity, which must be the dialer that receives setDialNumber.
        ITelMobileDialerGUI dialer = new ITelMobileDialerGUI() {
            @Override public void setDialNumber(String number) { dialed[0] = number; }
        };
        RootActivity root = new RootActivity() {
            @Override public void switchToDialer() { }
            @Override public Activity getCurrentActivity() { return dialer; }
        };
        // The fragment's activity is given the root as its parent, and the row tap reaches the
        // dialer through that parent.
        shadowOf(fragment.getActivity()).setParent(root);
        holder.logItem.performClick();
        assertEquals("5551234", dialed[0]);
    }
}
