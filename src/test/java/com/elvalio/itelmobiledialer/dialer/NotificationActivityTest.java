/*
 * Tests NotificationActivity with Robolectric. Two notifications are stored in the shared
 * DialerStore, the activity is opened, and the test reads the list rows in order. It then
 * long-presses the first row's message body and checks the text that lands on the clipboard.
 */
package com.elvalio.itelmobiledialer.dialer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.mxtone.m87282.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.db.DialerStore;

@RunWith(RobolectricTestRunner.class)
public class NotificationActivityTest {

    /** Two notifications are listed newest first, and a long press copies one. */
    @Test
    public void listsNewestFirstAndCopiesOnLongPress() {
        Context context = RuntimeEnvironment.getApplication();
        // The static instance is cleared before getInstance so this test does not reuse a store
        // that an earlier test filled with its own rows.
        DialerStore.instance = null;
        DialerStore store = DialerStore.getInstance(context);
        // The timestamps 1000 and 2000 set the order: the row from "200" is newer, so it must be
        // child 0 and "older message" child 1.
        store.insertNotification("100", "older message", 1000L);
        store.insertNotification("200", "newer message", 2000L);

        NotificationActivity activity = Robolectric.buildActivity(NotificationActivity.class).setup().get();
        // Draining the main looper lets work that the activity posted finish before the list is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = activity.findViewById(R.id.notification_list);
        // populateItems lays out the adapter's rows as children, so getChildCount and getChildAt
        // see them.
        shadowOf(list).populateItems();
        assertEquals(2, list.getChildCount());
        View first = list.getChildAt(0);
        assertEquals("200", ((TextView) first.findViewById(R.id.from)).getText().toString());
        assertEquals("older message", ((TextView) list.getChildAt(1).findViewById(R.id.message_body)).getText().toString());

        // The long press is on the body view of row 0, so the clip must hold the newer text.
        first.findViewById(R.id.message_body).performLongClick();
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("newer message", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }
}
