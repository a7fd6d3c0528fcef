/*
 * Covers the screens reached from the More page: its menu entries, the language and operator-code
 * settings, invitations by SMS or mail, and rate requests. listen records every GUI_INTENT
 * broadcast in sent, which is how a test sees what a screen asked the engine to send. Screens are
 * built directly with Robolectric, and their dialogs are answered through RootActivityTest.click.
 * List views are measured and laid out by hand, because without a layout pass they have no child
 * rows to click.
 */
package com.elvalio.itelmobiledialer.dialer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.provider.ContactsContract;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elvalio.itelmobiledialer.dialogues.ConfirmDialogue;
import com.mxtone.m87282.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MoreScreensTest {

    final List<Intent> sent = new ArrayList<>();

    void listen(Context context) {
        // Broadcasts from any screen in the application reach this receiver, because
        // LocalBroadcastManager keeps one instance per application.
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                sent.add(intent);
            }
        }, new IntentFilter(ITelMobileDialerGUI.GUI_INTENT));
    }

    /** Each More-page entry opens its feature screen. */
    @Test
    public void moreMenuOpensEachScreen() {
        MorePageActivity more = Robolectric.buildActivity(MorePageActivity.class).setup().get();
        RecyclerView list = more.findViewById(R.id.menu_list);
        list.measure(0, 0);
        // Without a measure and layout pass the RecyclerView binds no holders, and
        // findViewHolderForAdapterPosition returns null. At 2000 px tall, all nine entries checked
        // here are bound.
        list.layout(0, 0, 480, 2000);
        // The expected target class for each adapter position, from 0 to 8, in menu order.
        String[] expected = {SettingsActivity.class.getName(), InviteFriendsActivity.class.getName(),
                "com.elvalio.itelmobiledialer.dialer.NotificationActivity", RateActivity.class.getName(),
                "com.elvalio.itelmobiledialer.topup.MobileTopUpActivity", "com.elvalio.itelmobiledialer.topup.TopUpLogReportActivity",
                "com.elvalio.itelmobiledialer.mobilemoney.MoneyTransferActivity", "com.elvalio.itelmobiledialer.recharge.RechargeReportActivity",
                "com.elvalio.itelmobiledialer.sms.SMSHistoryFragmentActivity"};
        for (int i = 0; i < expected.length; i++) {
            list.findViewHolderForAdapterPosition(i).itemView.performClick();
            // getNextStartedActivity removes the intent it returns, so each click is matched
            // against its own start.
            assertEquals(expected[i], shadowOf(more).getNextStartedActivity().getComponent().getClassName());
        }
    }

    /** A new language is asked about first; "Cancel" puts the spinner back. */
    @Test
    public void languageChangeCancelledKeepsTheSavedOne() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        Spinner spinner = settings.languageSpinner;
        spinner.setSelection(1);
        // The selection listener runs only once the looper is idled, and that raises the
        // confirmation dialog.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(confirm.isShowing());
        RootActivityTest.click(confirm, AlertDialog.BUTTON_NEGATIVE);
        // Cancel moves the spinner back to position 0, and language_iso_position stays unsaved, so
        // reading it with default 0 gives 0.
        assertEquals(0, spinner.getSelectedItemPosition());
        assertEquals(0, settings.preferences.getInt("language_iso_position", 0));
    }

    /** The language saved before the restart is the one the restarted app shows. */
    @Test
    public void savedLanguageIsShownAfterTheRestart() {
        RootActivityTest.saveOpCode("4711");
        // Position 1 is stored before RootActivity starts, so its tabs are labelled in that
        // language.
        RuntimeEnvironment.getApplication().getSharedPreferences("MobileDialer", 0).edit().putInt("language_iso_position", 1).commit();
        RootActivity root = Robolectric.buildActivity(RootActivity.class).setup().get();
        // The shadow TabSpec keeps the indicator label the tab was created with, which is the
        // label in the stored language.
        org.robolectric.shadows.ShadowTabHost.ShadowTabSpec dialer =
                org.robolectric.shadow.api.Shadow.extract(shadowOf(root.getTabHost()).getSpecByTag("dialer"));
        assertEquals("Clavier", dialer.getIndicatorLabel());
    }

    /** The native-dialer choice is kept; an operator code saved for the start-up alert returns OK. */
    @Test
    public void integrationChoiceAndOperatorCode() {
        // With started_from set to root_empty_alert, saving a code ends the screen with RESULT_OK.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SettingsActivity.class).putExtra("started_from", "root_empty_alert");
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        ((RadioButton) settings.findViewById(R.id.integrate_native_no)).performClick();
        // The stored value is the radio button's view id itself, not a position.
        assertEquals(R.id.integrate_native_no, settings.preferences.getInt("integratewithdialer", 0));
        ((EditText) settings.findViewById(R.id.settings_opcode)).setText("815");
        settings.findViewById(R.id.save_opcode).performClick();
        assertEquals("815", settings.preferences.getString("op_code", null));
        assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
        assertTrue(settings.isFinishing());
    }

    /** Two ticked contacts get the invite by in-app SMS, with the app's name in it; Carl's number is picked in ConfirmDialogue. */
    @Test
    public void inviteTwoContactsBySms() {
        // Registers the in-memory contacts provider under the system contacts authority, so the
        // invite screen's queries reach it.
        FakeContactsProvider contacts = Robolectric.setupContentProvider(FakeContactsProvider.class, ContactsContract.AUTHORITY);
        contacts.add(1, "Anna", "+15550101");
        contacts.add(2, "Bob", "+15550102");
        contacts.add(3, "Carl", "+15550103");
        // The third contact gets a second number: the duplicate contact row is rejected, but the
        // second phone row is kept.
        contacts.add(3, "Carl", "+15550104");
        InviteFriendsActivity invite = Robolectric.buildActivity(InviteFriendsActivity.class).setup().get();
        listen(invite);
        ListView list = invite.findViewById(R.id.invite_list);
        list.measure(0, 0);
        // Laid out so the ListView creates child rows; getChildAt indexes only those rows.
        list.layout(0, 0, 480, 800);
        ((CheckBox) list.getChildAt(0).findViewById(R.id.invite)).performClick();
        ((CheckBox) list.getChildAt(2).findViewById(R.id.invite)).performClick();
        // Rows 0 and 2 are ticked before Invite; OK in the confirm dialog sends the contact with a
        // single number at once.
        invite.findViewById(R.id.invite_button).performClick();
        RootActivityTest.click(ShadowDialog.getLatestDialog(), AlertDialog.BUTTON_POSITIVE);
        // The first send holds only the first contact's number; the contact with two numbers waits
        // for a number picker.
        assertArrayEquals(new String[]{"+15550101"}, sent.get(0).getStringArrayExtra("to1"));
        assertEquals("Hi, I am using Mobile Dialer for cheap calls. Try it too!", sent.get(0).getStringExtra("compose"));
        // The invite screen stays open while a number choice is pending.
        assertFalse(invite.isFinishing());
        ConfirmDialogue pick = NewUserTest.next(ConfirmDialogue.class);
        ListView rows = pick.findViewById(R.id.confirm_numbers);
        // Row 1 of the picker is the third contact's second number, "+15550104", which the second
        // send carries.
        rows.getAdapter().getView(1, null, rows).findViewById(R.id.item_select).performClick();
        pick.findViewById(R.id.confirm_ok).performClick();
        // The picker's result code and data are delivered to the invite screen explicitly with
        // receiveResult.
        shadowOf(invite).receiveResult(pick.getIntent(), shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertArrayEquals(new String[]{"+15550104"}, sent.get(1).getStringArrayExtra("to1"));
        // With the last pending invite sent, the screen finishes.
        assertTrue(invite.isFinishing());
    }

    /** A typed address gets the invite; an empty one sends nothing. */
    @Test
    public void manualInviteSkipsAnEmptyAddress() {
        Robolectric.setupContentProvider(FakeContactsProvider.class, ContactsContract.AUTHORITY);
        InviteFriendsActivity invite = Robolectric.buildActivity(InviteFriendsActivity.class).setup().get();
        listen(invite);
        invite.findViewById(R.id.invite_manual_button).performClick();
        AlertDialog manual = ShadowAlertDialog.getLatestAlertDialog();
        RootActivityTest.click(manual, AlertDialog.BUTTON_POSITIVE);
        // OK on an empty address sends nothing.
        assertTrue(sent.isEmpty());
        invite.findViewById(R.id.invite_manual_button).performClick();
        manual = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) manual.findViewById(R.id.opcode)).setText("+15550199");
        RootActivityTest.click(manual, AlertDialog.BUTTON_POSITIVE);
        // A typed number goes out in to1 together with the invite text.
        assertArrayEquals(new String[]{"+15550199"}, sent.get(0).getStringArrayExtra("to1"));
        assertEquals("Hi, I am using Mobile Dialer for cheap calls. Try it too!", sent.get(0).getStringExtra("compose"));

        invite.findViewById(R.id.invite_manual_button).performClick();
        manual = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) manual.findViewById(R.id.opcode)).setText("ann@example.org");
        // The neutral button starts a mail intent with the invite subject and text instead of
        // sending a broadcast.
        RootActivityTest.click(manual, AlertDialog.BUTTON_NEUTRAL);
        Intent mail = shadowOf(invite).getNextStartedActivity();
        assertEquals("Try Mobile Dialer", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Hi, I am using Mobile Dialer for cheap calls. Try it too!", mail.getStringExtra(Intent.EXTRA_TEXT));
    }

    /** The rate of a typed number is asked of the service; an empty field asks nothing. */
    @Test
    public void rateRequestForATypedNumber() {
        RateActivity rate = Robolectric.buildActivity(RateActivity.class).setup().get();
        listen(rate);
        rate.findViewById(R.id.get_rate).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // An empty number field sends no request.
        assertTrue(sent.isEmpty());
        rate.numberField.setText("+44 20 7946-0000");
        rate.findViewById(R.id.get_rate).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Spaces and the hyphen are stripped from "+44 20 7946-0000", so "+442079460000" is sent
        // under get_rate_duration.
        assertEquals("+442079460000", sent.get(0).getStringExtra("get_rate_duration"));
    }
}
