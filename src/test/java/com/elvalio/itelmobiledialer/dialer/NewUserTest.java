/*
 * Runs the whole app from empty storage against a local SIP switch and a DNS-over-HTTPS lookup
 * that points operator code 4711 at it. setUp starts both servers, stores the lookup URL and
 * passes the start-up screens. It enters 4711 in RootActivity's prompt, starts DialerService from
 * the intent RootActivity issued, and waits until the service has a SIPProvider and a switch
 * address. Tests build screens from tab intents and started-activity intents, answer
 * ConfirmDialogue screens through answer, and poll with await, because registration runs on other
 * threads. tearDown destroys the service if one is left and stops both servers.
 */
package com.elvalio.itelmobiledialer.dialer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elvalio.itelmobiledialer.dialogues.ConfirmDialogue;
import com.elvalio.itelmobiledialer.dialogues.DialogActivity;
import com.elvalio.itelmobiledialer.service.DialerService;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.signalling.StunConnector;
import com.mxtone.m87282.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import switchserver.DohServer;
import switchserver.SwitchServer;

/** A new user from the app's start (nothing stored, operator code 4711) against the switch and DNS-over-HTTPS stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class NewUserTest {
    SwitchServer server;
    DohServer doh;
    /**
     * Reassigned by tests that restart the engine, and set to null once a test has destroyed the
     * service itself.
     */
    ServiceController<DialerService> service;
    RootActivity root;
    ITelMobileDialerGUI dialer;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, read back later with server.port(); accounts
        // are loaded from the given file.
        server = new SwitchServer(0, "stubs/switchserver/accounts.txt");
        server.start();
        // The lookup answers code 4711 with this switch's port.
        doh = new DohServer(0, server.port(), "4711");
        RuntimeEnvironment.getApplication().getSharedPreferences("MobileDialer", 0).edit().putString("doh_url", doh.url()).commit();
        // Permissions are granted up front, so the start-up screen does not stop at a permission
        // request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(StartUpActivtiyTest.PERMISSIONS);
        StartUpActivtiy start = Robolectric.buildActivity(StartUpActivtiy.class).setup().get();
        StartUpActivtiyTest.passExplanationSteps();
        // RootActivity is built from the intent the start-up screen issued.
        root = Robolectric.buildActivity(RootActivity.class, shadowOf(start).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        androidx.appcompat.app.AlertDialog prompt = (androidx.appcompat.app.AlertDialog) root.operatorCodeDialog;
        ((EditText) prompt.findViewById(R.id.opcode)).setText("4711");
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The service is built from the intent RootActivity started once the code was entered, and
        // then created and given a start command.
        service = Robolectric.buildService(DialerService.class, shadowOf(root).getNextStartedService()).create().startCommand(0, 1);
        // Both the provider and the static switch address must exist before any test can register.
        assertTrue(await(() -> service.get().sipProvider != null && com.elvalio.itelmobiledialer.signalling.SIPProvider.serverAddress != null));
        dialer = tab("dialer", ITelMobileDialerGUI.class);
    }

    @After
    public void tearDown() {
        // The exit test destroys the service itself and clears the field, so it is not destroyed
        // twice.
        if (service != null) {
            service.destroy();
        }
        server.close();
        doh.stop();
    }

    static boolean await(BooleanSupplier condition) throws InterruptedException {
        // Up to 150 rounds of idling followed by a 100 ms sleep, about 15 seconds. The final check
        // is returned so the caller asserts on it.
        for (int i = 0; i < 150 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        return condition.getAsBoolean();
    }

    /** The screen the app started last. */
    static <T extends Activity> T next(Class<T> screen) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Fails unless the next started screen is of the expected class; the intent is consumed
        // either way.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Answers the ConfirmDialogue that caller asked; its result goes back to caller. */
    static ConfirmDialogue answer(Activity caller, String action, boolean ok) {
        ConfirmDialogue dialogue = next(ConfirmDialogue.class);
        assertEquals(action, dialogue.getIntent().getStringExtra("Action"));
        dialogue.findViewById(ok ? R.id.confirm_ok : R.id.confirm_cancel).performClick();
        // The dialogue's result is delivered to caller explicitly, and idling then runs caller's
        // response to it.
        shadowOf(caller).receiveResult(dialogue.getIntent(), shadowOf(dialogue).getResultCode(), shadowOf(dialogue).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        return dialogue;
    }

    /** The screen of a tab (Robolectric's TabHost keeps the tabs' intents and starts none). */
    <T extends Activity> T tab(String tag, Class<T> screen) {
        // Robolectric's TabHost only stores each tab's intent, so the tab's screen is built here
        // as its own activity from that intent.
        return Robolectric.buildActivity(screen, shadowOf(shadowOf(root.getTabHost()).getSpecByTag(tag)).getContentAsIntent()).setup().get();
    }

    /** Opens item of the More tab. */
    MorePageActivity more(int item) {
        MorePageActivity more = tab("more", MorePageActivity.class);
        RecyclerView list = more.findViewById(R.id.menu_list);
        list.measure(0, 0);
        // A 4000 px layout, so every entry up to EXIT has a bound holder.
        list.layout(0, 0, 480, 4000);
        list.findViewHolderForAdapterPosition(item).itemView.performClick();
        return more;
    }

    /** Settings from the More tab: the account's PIN and password, saved. */
    void enterAccount(String pin, String password) {
        more(MorePageActivity.SETTINGS);
        saveAccount(next(SettingsActivity.class), pin, password);
    }

    static void saveAccount(SettingsActivity settings, String pin, String password) {
        ((EditText) settings.findViewById(R.id.settings_pin)).setText(pin);
        ((EditText) settings.findViewById(R.id.settings_password)).setText(password);
        settings.findViewById(R.id.save_account).performClick();
    }

    String status() {
        return ((TextView) dialer.findViewById(R.id.status_text)).getText().toString();
    }

    @Test
    public void accountFromSettingsRegistersAndAWrongPasswordKeepsIt() throws Exception {
        enterAccount("8801000001", "1234");
        // This account's status reads "Registered  Balance: 12.50 USD", with two spaces after
        // Registered.
        assertTrue(await(() -> status().equals("Registered  Balance: 12.50 USD")));
        enterAccount("8801000002", "0000");
        // A second account with a wrong password is rejected with a toast, opens no credential
        // screen, and leaves the first account's credentials stored.
        assertTrue(await(() -> ShadowToast.showedToast("Pin information is not valid. Please check.")));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity()); // no CredentialAlert
        assertEquals("8801000001", root.preferences.getString("username", ""));
        assertEquals("1234", root.preferences.getString("password", ""));
    }

    @SuppressWarnings("unchecked")
    @Test
    public void refusedStoredPasswordAsksForTheAccount() throws Exception {
        enterAccount("8801000001", "1234");
        assertTrue(await(() -> server.isRegistered("8801000001")));
        // The account's password changes at the switch; the next registration is refused.
        java.lang.reflect.Field accounts = SwitchServer.class.getDeclaredField("accounts");
        accounts.setAccessible(true);
        ((java.util.Map<String, String[]>) accounts.get(server)).put("8801000001", new String[] {"5678", "12.50", "USD"});
        // Forces a new registration, which the switch now refuses; the app answers by starting a
        // ConfirmDialogue.
        dialer.sendCommand("start_registration", "");
        assertTrue(await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null));
        // Accepting CredentialAlert opens Settings, where the new password is saved.
        answer(dialer, "CredentialAlert", true);
        saveAccount(next(SettingsActivity.class), "8801000001", "5678");
        assertTrue(await(() -> root.preferences.getString("password", "").equals("5678")));
        // Exit and a new start: the engine registers with the password entered again.
        service.destroy();
        assertTrue(await(() -> !server.isRegistered("8801000001")));
        service = Robolectric.buildService(DialerService.class).create().startCommand(0, 1);
        assertTrue(await(() -> server.isRegistered("8801000001")));
    }

    /** Operator codes saved in Settings (9999 unknown to the lookup): no REGISTER without a stored account; a typed one through the check. */
    @Test
    public void operatorCodeChangesRegisterOnlyAStoredAccount() throws Exception {
        more(MorePageActivity.SETTINGS);
        SettingsActivity settings = next(SettingsActivity.class);
        // Codes 9999 and then 4711 are saved with no account stored. After 1.5 seconds the switch
        // has seen zero REGISTER requests.
        saveOpCode(settings, "9999");
        saveOpCode(settings, "4711");
        Thread.sleep(1500);
        assertEquals(0, server.registerCount);
        saveOpCode(settings, "9999");
        // The account is saved while 9999 is in effect and registers only once 4711 is saved
        // again.
        saveAccount(settings, "8801000001", "1234");
        saveOpCode(settings, "4711");
        assertTrue(await(() -> status().equals("Registered  Balance: 12.50 USD")));
        assertEquals("8801000001", root.preferences.getString("username", ""));
        // The refresh keeps the stored account registered.
        long until = server.registrations.get("8801000001");
        dialer.sendCommand("start_registration", "");
        // The value the switch records for the account must rise after start_registration, which
        // shows a fresh REGISTER.
        assertTrue(await(() -> server.registrations.get("8801000001") > until));
    }

    /** Saves code; the restarted engine has begun its lookup (from an empty switch address) or found the switch. */
    static void saveOpCode(SettingsActivity settings, String code) throws InterruptedException {
        ((EditText) settings.findViewById(R.id.settings_opcode)).setText(code);
        settings.findViewById(R.id.save_opcode).performClick();
        // For 9999 the wait is for an invalid switch address, meaning the lookup has begun; for
        // any other code it is for a valid address.
        assertTrue(await(() -> StunConnector.getStunInfo().isSwitchIpIntAndPortInvalid() == code.equals("9999")));
    }

    @Test
    public void signUpFromTheDialPad() throws Exception {
        ITelMobileDialerGUITest.key(dialer, "5").performClick();
        dialer.findViewById(R.id.call_button).performClick();
        answer(dialer, "SignUpConfirmAlert", false);
        // Declining the sign-up offer clears the typed number.
        assertEquals("", dialer.numberView.getText().toString());

        ITelMobileDialerGUITest.key(dialer, "5").performClick();
        dialer.findViewById(R.id.call_button).performClick();
        answer(dialer, "SignUpConfirmAlert", true);
        // Accepting starts sign-up, and a TEMP_PIN appears in preferences before the PIN dialogue
        // is shown.
        assertTrue(await(() -> root.preferences.getString("TEMP_PIN", "").length() > 0));
        answer(dialer, "SignUpPinAlert", true);
        assertTrue(await(() -> status().startsWith("Registered  Balance: ")));
        // The username stored by sign-up is the one registered at the switch.
        assertTrue(server.isRegistered(root.preferences.getString("username", "")));
    }

    @Test
    public void exitFromMoreUnregistersAndCloses() throws Exception {
        enterAccount("8801000001", "1234");
        assertTrue(await(() -> server.isRegistered("8801000001")));
        MorePageActivity more = more(MorePageActivity.EXIT);
        answer(more, "Exit", true);
        // Confirming Exit makes the service stop itself. The test then destroys it and clears the
        // field, so tearDown skips it.
        assertTrue(await(() -> shadowOf(service.get()).isStoppedBySelf()));
        service.destroy();
        service = null;
        assertTrue(await(() -> !server.isRegistered("8801000001")));
        assertTrue(more.isFinishing());
    }

    @Test
    public void resetFindsTheSwitchAgainAndCallsIt() throws Exception {
        enterAccount("8801000001", "1234");
        assertTrue(await(() -> server.isRegistered("8801000001")));
        long until = server.registrations.get("8801000001");
        MorePageActivity more = tab("more", MorePageActivity.class);
        // The More screen is given root as its parent, so the reset action can reach it.
        shadowOf(more).setParent(root);
        MorePageActivity.openMenuAction(more, MorePageActivity.RESET);
        RootActivityTest.click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        AlarmManager alarms = (AlarmManager) root.getSystemService(Context.ALARM_SERVICE);
        // Reset schedules an alarm, and RootActivity is rebuilt from the intent saved in that
        // alarm's PendingIntent.
        root = Robolectric.buildActivity(RootActivity.class, shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent()).setup().get();
        // The restarted app must register again, with a higher recorded value than before, and set
        // SIPProvider.registered.
        assertTrue(await(() -> server.registrations.getOrDefault("8801000001", 0L) > until && SIPProvider.registered));
        dialer = tab("dialer", ITelMobileDialerGUI.class);
        dialer.setDialNumber("5551234");
        dialer.findViewById(R.id.call_button).performClick();
        assertTrue(await(() -> server.calls.containsValue("<sip:5551234@127.0.0.1:" + server.port() + ">")));
    }

    @Test
    public void countryRefusalShowsInDialogActivity() throws Exception {
        enterAccount("8801000003", "4321");
        // This account is refused at registration, and the app starts DialogActivity, whose alert
        // shows the country message.
        assertTrue(await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null));
        DialogActivity dialog = next(DialogActivity.class);
        assertEquals("This service is not available in your country.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // OK on the alert finishes DialogActivity.
        assertTrue(dialog.isFinishing());
    }
}
