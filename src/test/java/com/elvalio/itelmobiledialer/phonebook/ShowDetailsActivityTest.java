/*
 * Opens ShowDetailsActivity for one fake contact, checks the name and the single number row, and
 * clicks its call and SMS buttons. It collects what they broadcast on the GUI intent action, then
 * creates a DialerService to check that the same broadcasts start the SMS screen or the message
 * inbox. A second test checks that number entries compare equal across loads.
 */
package com.elvalio.itelmobiledialer.phonebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.elvalio.itelmobiledialer.dialer.NotificationActivity;
import com.elvalio.itelmobiledialer.service.DialerService;
import com.elvalio.itelmobiledialer.signalling.SipSettings;
import com.elvalio.itelmobiledialer.sms.NewSMSActivity;
import com.mxtone.m87282.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ShowDetailsActivityTest {
    @Test
    public void callAndSmsButtonsSendTheDigitsToTheService() {
        // Eve is installed too, so the single number row proves the activity loads only contact 5.
        FakeContactsProvider.install(new Object[]{5L, "Bob", "+1 (555) 010"}, new Object[]{6L, "Eve", "999"});
        // The SMS setting lives on a static object, so it is set before the activity is built.
        SipSettings.getStunInfo().SMS = true;
        Intent intent = new Intent().putExtra("name", "Bob").putExtra("_id", 5L);
        ShowDetailsActivity activity = Robolectric.buildActivity(ShowDetailsActivity.class, intent).setup().get();
        List<Intent> sent = new ArrayList<>();
        // The receiver keeps every broadcast in arrival order, so index 0 is the call and index 1
        // is the SMS.
        LocalBroadcastManager.getInstance(activity).registerReceiver(new BroadcastReceiver() {
            @Override public void onReceive(Context context, Intent i) { sent.add(i); }
        }, new IntentFilter("com.elvalio.itelmobiledialer.dialerguiintent"));

        assertEquals("Bob", ((TextView) activity.findViewById(R.id.contact_name)).getText().toString());
        assertEquals(1, activity.numberList.getAdapter().getCount());
        View row = activity.numberList.getAdapter().getView(0, null, activity.numberList);
        assertEquals("+1 (555) 010", ((TextView) row.findViewById(R.id.number)).getText().toString());
        assertEquals("Mobile", ((TextView) row.findViewById(R.id.type)).getText().toString());
        row.findViewById(R.id.call_button).performClick();
        row.findViewById(R.id.sms_button).performClick();
        // LocalBroadcastManager delivers on the main looper, so it is idled before the list is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        // "+1 (555) 010" is sent as its digits only, "1555010".
        assertEquals("1555010", sent.get(0).getStringExtra("startcall"));
        assertEquals("1555010", sent.get(1).getStringExtra("startsms"));

        // The engine opens the SMS screen for that number; startims opens the inbox of in-app messages.
        org.robolectric.android.controller.ServiceController<DialerService> engine = Robolectric.buildService(DialerService.class).create();
        try {
            row.findViewById(R.id.sms_button).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            Intent sms = shadowOf(engine.get()).getNextStartedActivity();
            assertEquals(NewSMSActivity.class.getName(), sms.getComponent().getClassName());
            assertEquals("1555010", Robolectric.buildActivity(NewSMSActivity.class, sms).setup().get().recipients.get(0).number);
            LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent(DialerService.GUI_INTENT).putExtra("startims", ""));
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(NotificationActivity.class.getName(), shadowOf(engine.get()).getNextStartedActivity().getComponent().getClassName());
        } finally {
            // Destroying in finally stops the service even when an assertion fails.
            engine.destroy();
        }
    }

    @Test
    public void equalNumberKeysAreFoundInAHashSet() {
        FakeContactsProvider.install(new Object[]{5L, "Bob", "+1 (555) 010"});
        Intent intent = new Intent().putExtra("name", "Bob").putExtra("_id", 5L);
        ShowDetailsActivity activity = Robolectric.buildActivity(ShowDetailsActivity.class, intent).setup().get();
        // HashSet.contains needs matching equals and hashCode, so a freshly loaded entry must hash
        // like the one the activity holds.
        assertTrue(new java.util.HashSet<>(activity.numbers).contains(activity.loadNumbers(5L, "Bob").get(0)));
    }
}
