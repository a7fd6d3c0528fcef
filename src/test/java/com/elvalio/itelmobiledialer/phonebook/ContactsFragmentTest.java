/*
 * Puts ContactsFragment into a Robolectric FragmentActivity over five fake contacts and checks its
 * list, letter headers, detail launch, the subscriber filter, search and the side index. setUp
 * installs the contacts and waits for the adapter's cursor, and row builds a fresh view at a
 * position to reach its ContactViewHolder.
 */
package com.elvalio.itelmobiledialer.phonebook;

import static com.elvalio.itelmobiledialer.calllog.CallLogFragmentTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;

import androidx.fragment.app.FragmentActivity;

import com.mxtone.m87282.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.db.DialerStore;
import app.phonebook.listeners.ContactViewHolder;

@RunWith(RobolectricTestRunner.class)
public class ContactsFragmentTest {
    FragmentActivity activity;
    ContactsFragment fragment;

    @Before
    public void setUp() throws InterruptedException {
        DialerStore.instance = null;
        // Chosen to cover a name starting with a digit, a null name, and two names sharing the
        // letter B.
        FakeContactsProvider.install(new Object[]{1L, "1 Pizza", "111"}, new Object[]{2L, "Alice", "222"},
                new Object[]{3L, null, "333"}, new Object[]{4L, "Bert", "444"}, new Object[]{5L, "Bob", "+1 555"});
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        fragment = new ContactsFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        // The adapter gets its cursor asynchronously, so every test starts only once it is set.
        waitFor(() -> fragment.adapter.getCursor() != null);
    }

    /**
     * Passing a null convertView inflates a new view each call, and the holder is read back from
     * its tag.
     */
    ContactViewHolder row(int position) {
        return (ContactViewHolder) fragment.adapter.getView(position, null, fragment.listView).getTag();
    }

    @Test
    public void listsContactsWithLetterHeadersAndOpensDetails() {
        assertEquals(5, fragment.listView.getAdapter().getCount());
        // "1 Pizza" starts with a digit, so its header is #. Alice opens A, Bert opens B, and Bob
        // shares B, so his header is hidden.
        assertEquals("#", row(0).headerText.getText().toString());
        assertEquals("A", row(1).headerText.getText().toString());
        assertEquals(View.GONE, row(2).headerLayout.getVisibility()); // no name, no header
        assertEquals("B", row(3).headerText.getText().toString());
        assertEquals(View.GONE, row(4).headerLayout.getVisibility());
        // Clicking the details area of Bob's row should start ShowDetailsActivity with his name
        // and contact id 5.
        row(4).detailsLayout.performClick();
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShowDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("Bob", details.getStringExtra("name"));
        assertEquals(5L, details.getLongExtra("_id", 0));
    }

    /** Ticked, the tab lists the subscribers (rows the switch's presence NOTIFYs write) with their presence. */
    @Test
    public void subscribersAreListedWithTheirPresence() throws InterruptedException {
        DialerStore store = DialerStore.getInstance(activity);
        // One number has no contact and "222" is Alice's, so the list shows one contact name and
        // one bare number.
        store.updatePresence("8801999", 4, null);
        store.updatePresence("222", 1, "In a meeting");
        ((CheckBox) fragment.getView().findViewById(R.id.show_subscribers)).setChecked(true);
        waitFor(() -> fragment.adapter.getCount() == 2);
        // A subscriber that matches a contact shows the contact name, then its presence and note
        // on a second line.
        assertEquals("Alice\nAway - In a meeting", row(0).nameView.getText().toString());
        assertEquals("8801999\nOffline", row(1).nameView.getText().toString());
        row(0).detailsLayout.performClick();
        // The id passed on is Alice's contact id 2, not a subscriber row id.
        assertEquals(2L, shadowOf(activity).getNextStartedActivity().getLongExtra("_id", 0));
        ((CheckBox) fragment.getView().findViewById(R.id.show_subscribers)).setChecked(false);
        waitFor(() -> fragment.adapter.getCount() == 5);
    }

    @Test
    public void searchFiltersAndSideIndexJumps() throws InterruptedException {
        // The side index is built on pre-draw, so it is dispatched by hand here and again after
        // the search.
        fragment.getView().getViewTreeObserver().dispatchOnPreDraw();
        assertEquals(4, fragment.sideIndexLayout.getChildCount()); // # A # B
        // With a 400 px index, y 350 lies in its last quarter, and the overlay is expected to show
        // B, the last entry.
        fragment.sideIndexLayout.layout(0, 0, 24, 400);
        ContactsFragment.sideIndexY = 350;
        fragment.onSideIndexScrolled();
        assertEquals("B", fragment.indexOverlay.getText().toString());

        // Only Bert and Bob contain "b", ignoring case, so two rows remain.
        fragment.searchField.setText("b");
        waitFor(() -> fragment.adapter.getCount() == 2);
        fragment.getView().getViewTreeObserver().dispatchOnPreDraw();
        // Only the B header is left after the search, so the index has a single entry.
        assertEquals(1, fragment.sideIndexLayout.getChildCount());
    }
}
