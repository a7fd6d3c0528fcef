/*
 * Tests DialogActivity and OutgoingCallDialogue with Robolectric. DialogActivity gets its dialog
 * type and message as intent extras, plus KEY_DIALOG_LINK for a message with a link. Each test
 * clicks one button on the latest AlertDialog and checks what the activity started, stopped or
 * finished. OutgoingCallDialogue is opened twice with the same number, once for each choice. The
 * choice that goes through the app is seen through a local broadcast receiver on GUI_INTENT.
 */
package com.elvalio.itelmobiledialer.dialogues;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.elvalio.itelmobiledialer.dialer.ITelMobileDialerGUI;
import com.elvalio.itelmobiledialer.service.DialerService;
import com.elvalio.itelmobiledialer.util.NetworkStateHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ServiceDialogsTest {

    static void click(int which) {
        // Idling after the click lets handlers that the button posted run before the caller
        // asserts.
        ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The DialogType enum travels as a Serializable extra next to the message string.
     */
    static Intent dialog(DialogActivity.DialogType type, String message) {
        return new Intent(RuntimeEnvironment.getApplication(), DialogActivity.class)
                .putExtra("KEY_DIALOG_TYPE", type).putExtra("KEY_DIALOG_MESSAGE", message);
    }

    /** "country not allowed" from the service: OK closes the app. */
    @Test
    public void countryNotAllowedClosesTheApp() {
        DialogActivity activity = Robolectric.buildActivity(DialogActivity.class,
                dialog(DialogActivity.DialogType.COUNTRY_NOT_ALLOWED, "Not available in your country")).setup().get();
        AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Not available in your country", shadowOf(shown).getMessage().toString());
        // The positive button both finishes the activity and stops DialerService, which is seen as
        // the next stopped service.
        click(AlertDialog.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
        assertEquals(DialerService.class.getName(), shadowOf(activity).getNextStoppedService().getComponent().getClassName());
    }

    /** A message with a link opens it in the browser. */
    @Test
    public void messageLinkOpensTheBrowser() {
        Intent intent = dialog(DialogActivity.DialogType.MESSAGE, "New version").putExtra("KEY_DIALOG_LINK", "https://www.example.com/update");
        DialogActivity activity = Robolectric.buildActivity(DialogActivity.class, intent).setup().get();
        // The neutral button opens the link: an ACTION_VIEW intent with that data is started, and
        // the NetworkStateHelper singleton records externalLinkOpened.
        click(AlertDialog.BUTTON_NEUTRAL);
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://www.example.com/update", view.getDataString());
        assertTrue(NetworkStateHelper.getInstance(activity).externalLinkOpened);
    }

    /** Closing a message dismisses its dialog and ends the activity with it. */
    @Test
    public void closeEndsTheMessage() {
        Intent intent = dialog(DialogActivity.DialogType.MESSAGE, "New version").putExtra("KEY_DIALOG_LINK", "https://www.example.com/update");
        DialogActivity activity = Robolectric.buildActivity(DialogActivity.class, intent).setup().get();
        // The negative button closes the dialog and finishes the activity, without starting the
        // link.
        click(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(activity.isFinishing());
    }

    /** A held-back native call goes through the app, or back to the phone once. */
    @Test
    public void outgoingCallByAppOrPhone() {
        List<Intent> sent = new ArrayList<>();
        // The receiver is registered before the activity starts, so the broadcast sent on the
        // positive click is caught in sent.
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent i) {
                sent.add(i);
            }
        }, new IntentFilter(ITelMobileDialerGUI.GUI_INTENT));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OutgoingCallDialogue.class).putExtra("phonenumber", "5550101");
        Robolectric.buildActivity(OutgoingCallDialogue.class, intent).setup();
        // Choosing the app sends the number to the GUI under the "startcall" extra of the first
        // broadcast.
        click(AlertDialog.BUTTON_POSITIVE);
        assertEquals("5550101", sent.get(0).getStringExtra("startcall"));

        // A second activity is built from the same intent because the first one was used up by the
        // positive choice.
        OutgoingCallDialogue phone = Robolectric.buildActivity(OutgoingCallDialogue.class, intent).setup().get();
        click(AlertDialog.BUTTON_NEGATIVE);
        // The negative choice sets the static ignoreNextOutgoingCall flag, then hands the number
        // to the phone as ACTION_CALL and finishes.
        assertTrue(DialerService.ignoreNextOutgoingCall);
        assertEquals(Intent.ACTION_CALL, shadowOf(phone).getNextStartedActivity().getAction());
        assertTrue(phone.isFinishing());
    }
}
