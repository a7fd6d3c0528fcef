/*
 * Checks that DialerService finds its switch for an operator code through the DohServer's TXT
 * answers, or through a server-list directory when the lookup has no answer, and then registers
 * with a SwitchServer. The first test then follows the config's features into the UI: rate
 * lookups, presence, the SMS button and the support call. Each test builds its own servers on free
 * ports, writes op_code, credentials and doh_url to the "MobileDialer" preferences, and starts the
 * service under Robolectric, polling with the main looper idled. tearDown copes with fields left
 * null, and the server-list test also calls it between rounds to close that round's servers and
 * service.
 */
package com.elvalio.itelmobiledialer.signalling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.os.Looper;
import android.widget.EditText;

import com.elvalio.itelmobiledialer.dialer.ITelMobileDialerGUI;
import com.elvalio.itelmobiledialer.dialer.ITelMobileDialerGUITest;
import com.elvalio.itelmobiledialer.dialer.RateActivity;
import com.elvalio.itelmobiledialer.phonebook.ShowDetailsActivity;
import com.elvalio.itelmobiledialer.dialer.RootActivity;
import com.elvalio.itelmobiledialer.dialer.SettingsActivity;
import com.elvalio.itelmobiledialer.service.DialerService;
import com.mxtone.m87282.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import switchserver.DohServer;
import switchserver.SwitchServer;

/** Config discovery: the operator's switch found through the DNS-over-HTTPS TXT lookups. */
@RunWith(RobolectricTestRunner.class)
public class StunConnectorTest {
    private SwitchServer server;
    private DohServer doh;
    private ServiceController<DialerService> controller;

    @After
    public void tearDown() {
        // Each field is null unless the test got far enough to create it.
        if (controller != null) {
            controller.destroy();
        }
        if (doh != null) {
            doh.stop();
        }
        if (server != null) {
            server.close();
        }
    }

    @Test
    public void operatorCodeFindsTheSwitchThroughTheLookupsAndRegisters() throws Exception {
        server = new SwitchServer(0, "stubs/switchserver/accounts.txt");
        server.start();
        // load adds the operator records from operators.txt; the checks further down depend on the
        // settings found there.
        doh = new DohServer(0, server.port(), "4711").load("stubs/switchserver/operators.txt");
        StunInfo info = StunConnector.getStunInfo();
        // These StunInfo fields are static and cleared first, so the SMS button and the support
        // call below can only come from the loaded config, not from an earlier test.
        info.SMS = false;
        info.IM = false;
        info.SUPPORT_EXTENSION = new com.elvalio.itelmobiledialer.util.ByteArray();
        Context context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences("MobileDialer", 0).edit().putString("op_code", "4711").putString("username", "8801000001")
                .putString("password", "1234").putString("doh_url", doh.url()).commit();
        controller = Robolectric.buildService(DialerService.class).create().startCommand(0, 1);
        // Up to about 10 s, idling the main looper each round so the service's posted steps run.
        for (int i = 0; i < 100 && !server.isRegistered("8801000001"); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        assertTrue(server.isRegistered("8801000001"));
        // The port must have come through the config into both StunInfo.SWITCH_PORT and
        // SIPProvider.serverAddress.
        assertEquals(server.port(), StunConnector.getStunInfo().SWITCH_PORT);
        assertEquals(server.port(), SIPProvider.serverAddress.getPort());

        // The config offers rate lookups at the switch: a typed number's rate is shown.
        RateActivity rate = Robolectric.buildActivity(RateActivity.class).setup().get();
        // The number is typed with a plus sign, spaces and a dash, exactly as a user might enter
        // it.
        rate.numberField.setText("+880 1712-345678");
        rate.findViewById(R.id.get_rate).performClick();
        // Polls for up to about 5 s for the toast that shows the rate.
        for (int i = 0; i < 50 && ShadowToast.getTextOfLatestToast() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        assertEquals("0.0200 USD/min", ShadowToast.getTextOfLatestToast());

        // The operator's settings (SMS=1, IM=1, SUPPORT_EXTENSION=1003): presence is published after
        // registration, a contact's number shows the SMS button, callsupport dials the support extension.
        for (int i = 0; i < 50 && !server.presence.containsKey("8801000001"); i++) {
            Thread.sleep(100);
        }
        assertTrue(server.presence.containsKey("8801000001"));
        // Installs one phone contact with id 5; the details activity below is opened for that id.
        com.elvalio.itelmobiledialer.phonebook.FakeContactsProvider.install(new Object[]{5L, "Bob", "555 010"});
        ShowDetailsActivity details = Robolectric.buildActivity(ShowDetailsActivity.class,
                new Intent().putExtra("name", "Bob").putExtra("_id", 5L)).setup().get();
        // getView builds the first number row directly, without a layout pass.
        View row = details.numberList.getAdapter().getView(0, null, details.numberList);
        assertEquals(View.VISIBLE, row.findViewById(R.id.sms_button).getVisibility());
        // "callsupport" carries an empty value; only the extra's key is set.
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(DialerService.GUI_INTENT).putExtra("callsupport", ""));
        // Polls until a call to extension 1003 shows up in the server's call log.
        for (int i = 0; i < 50 && !server.calls.toString().contains("sip:1003@"); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        assertTrue(server.calls.toString(), server.calls.toString().contains("sip:1003@"));

        // The dial pad (RootActivity's first tab, bound to the engine) shows a typed number's rate too.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(context, DialerService.class), controller.get().onBind(null));
        RootActivity root = Robolectric.buildActivity(RootActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ITelMobileDialerGUI gui = Robolectric.buildActivity(ITelMobileDialerGUI.class).setup().get();
        // Tells the dial pad activity that the tab host is its parent.
        shadowOf(gui).setParent(root); // the tab host's child (Robolectric's TabHost starts none)
        // Two rounds: "4" then "4", then "1" alone. Each round clears the dial number and the last
        // toast, so the check reads only that round's rate.
        for (String[] typed : new String[][] {{"4", "4"}, {"1"}}) {
            gui.setDialNumber("");
            ShadowToast.reset();
            for (String digit : typed) {
                ITelMobileDialerGUITest.key(gui, digit).performClick();
            }
            for (int i = 0; i < 50 && ShadowToast.getTextOfLatestToast() == null; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(100);
            }
            assertEquals(typed.length == 2 ? "0.0150 USD/min" : "0.0100 USD/min", ShadowToast.getTextOfLatestToast());
        }
    }

    /** A code the lookup does not know registers nothing; the right one saved in Settings registers at once. */
    @Test
    public void operatorCodeSavedInSettingsRestartsTheEngine() throws Exception {
        server = new SwitchServer(0, "stubs/switchserver/accounts.txt");
        server.start();
        // The DohServer knows only 4711, so the 4799 stored before start gives the service no
        // switch.
        doh = new DohServer(0, server.port(), "4711");
        Context context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences("MobileDialer", 0).edit().putString("op_code", "4799").putString("username", "8801000001")
                .putString("password", "1234").putString("doh_url", doh.url()).commit();
        controller = Robolectric.buildService(DialerService.class).create().startCommand(0, 1);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // 4798 is saved first and must still leave the account unregistered after the full 3 s
        // wait; only 4711 then registers.
        for (String code : new String[] {"4798", "4711"}) {
            ((EditText) settings.findViewById(R.id.settings_opcode)).setText(code);
            // The save is expected to restart the engine with the new code.
            settings.findViewById(R.id.save_opcode).performClick();
            for (int i = 0; i < 30 && !server.isRegistered("8801000001"); i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(100);
            }
            assertEquals(code.equals("4711"), server.isRegistered("8801000001"));
        }
    }

    @Test
    public void withoutAnOperatorAnswerTheServerListFindsTheSwitchOverTcpAndOverUdp() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The directory knows the operator codes of operators.txt (4711), not a made-up 4799.
        for (String run : new String[] {"4799 tcp udp", "4711 tcp", "4711 udp"}) {
            server = new SwitchServer(0, "stubs/switchserver/accounts.txt");
            server.start();
            // The DNS-over-HTTPS stand-in serves no operator code: the app's code gets no answer there.
            doh = new DohServer(0, server.port());
            // The directory listens on TCP, UDP or both, as the run names, and the DohServer's
            // server list points at it.
            doh.serverList = "127.0.0.1:" + server.listenDirectory(run.contains("tcp"), run.contains("udp"));
            // Deleted before each round so every round starts without that file.
            context.deleteFile("SDNS_STUN_IP.txt");
            context.getSharedPreferences("MobileDialer", 0).edit().putString("op_code", run.substring(0, 4)).putString("username", "8801000001")
                    .putString("password", "1234").putString("doh_url", doh.url()).commit();
            controller = Robolectric.buildService(DialerService.class).create().startCommand(0, 1);
            // The wait is 15 s where registration is expected, and only 4 s for 4799, where the
            // wait just bounds a negative check.
            for (int i = 0; i < (run.startsWith("4711") ? 150 : 40) && !server.isRegistered("8801000001"); i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(100);
            }
            assertEquals(run, run.startsWith("4711"), server.isRegistered("8801000001"));
            // Closes this round's service and servers; clearing controller keeps the final @After
            // from destroying the same service again.
            tearDown();
            controller = null;
        }
    }

    @Test
    public void txtAnswerDataIsJoinedAndAnEmptyAnswerGivesNothing() {
        // Each data value is a JSON string that itself holds a quoted string, hence the escaped
        // quote pairs; the result has those quotes removed and the records joined in order with
        // nothing added between them.
        String answer = "{\"Status\": 0, \"Answer\": [{\"name\": \"a.\", \"type\": 16, \"data\": \"\\\"SWITCH_IP=10.0.0.1;\\\"\"},\n"
                + " {\"name\": \"a.\", \"type\": 16, \"data\": \"\\\"SWITCH_PORT=5060\\\"\"}]}\n";
        assertEquals("SWITCH_IP=10.0.0.1;SWITCH_PORT=5060", SecureDnsThread.parseTxtRecords(answer));
        // A lookup with no Answer array, here Status 3, must give an empty string.
        assertEquals("", SecureDnsThread.parseTxtRecords("{\"Status\": 3, \"Question\": [{\"name\": \"a.\", \"type\": 16}]}\n"));
    }
}
