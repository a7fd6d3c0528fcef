/*
 * Runs DialerService against a local SwitchServer for registration with status and balance,
 * keep-alive refresh, outgoing and incoming calls, codec choice, PIN checks, group messages and
 * interception of calls dialled in the phone's own dialer. setUp starts the server, clears the
 * static DialerStore instance and registers two local receivers that append every UPDATE_STATUS
 * and CALL_UPDATE intent to updates, which waitFor scans for a given extra. Each test starts the
 * service through start with a fixed account and a chosen password and waits for the status it
 * expects. It then drives the engine with GUI_INTENT broadcasts and checks the server's state,
 * preferences, database rows or the activities the service started. Many steps poll with sleeps
 * because the server and the engine work on their own threads.
 */
package com.elvalio.itelmobiledialer.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Looper;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import org.robolectric.RuntimeEnvironment;

import com.elvalio.itelmobiledialer.dialer.CallFrameGUIActivity;
import com.elvalio.itelmobiledialer.dialer.ITelMobileDialerGUI;
import com.elvalio.itelmobiledialer.dialogues.OutgoingCallDialogue;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.mxtone.m87282.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioRecord;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import switchserver.SwitchServer;

/** The engine against the switch stand-in: registration with status and balance, refused password, exit unregisters. */
@RunWith(RobolectricTestRunner.class)
public class DialerServiceTest {
    private SwitchServer server;
    private ServiceController<DialerService> controller;
    /**
     * Filled on the main thread by the two receivers from setUp; tests clear it before a step when
     * an older intent with the same extra would otherwise satisfy waitFor at once.
     */
    private final List<Intent> updates = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = new SwitchServer(0, "stubs/switchserver/accounts.txt");
        server.start();
        // Resets the static store left by an earlier test before the service is created.
        app.db.DialerStore.instance = null;
        Context context = RuntimeEnvironment.getApplication();
        // Both receivers append to the same list, so status and call updates are searched together
        // in arrival order.
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                updates.add(intent);
            }
        }, new IntentFilter(DialerService.UPDATE_STATUS));
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                updates.add(intent);
            }
        }, new IntentFilter(CallFrameGUIActivity.CALL_UPDATE));
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.destroy();
        }
        server.close();
        // Resets the ShadowAudioRecord source so recorded audio set by one test does not reach the
        // next.
        ShadowAudioRecord.clearSource();
    }

    /**
     * The username is fixed to 8801000001; only the password varies, with 1234 registering and
     * 0000 refused in these tests.
     */
    private DialerService start(String password) {
        Context context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences("MobileDialer", 0).edit().putString("op_code", "4711").putString("username", "8801000001")
                .putString("password", password).putString("switch_ip", "127.0.0.1").putInt("switch_port", server.port()).commit();
        controller = Robolectric.buildService(DialerService.class).create().startCommand(0, 1);
        return controller.get();
    }

    /**
     * Scans every collected intent from the oldest, so the first one carrying the key wins; up to
     * 100 rounds of idle, scan and 100 ms sleep, about 10 seconds, before null is returned.
     */
    private String waitFor(String key) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (Intent intent : updates) {
                if (intent.hasExtra(key)) {
                    return intent.getStringExtra(key);
                }
            }
            Thread.sleep(100);
        }
        return null;
    }

    @Test
    public void registersShowsBalanceAndUnregistersOnExit() throws Exception {
        DialerService service = start("1234");
        // Each waitFor rescans all updates, so the order in which balance and status arrived does
        // not matter.
        assertEquals("Balance: 12.50 USD", waitFor("balance"));
        assertEquals("Registered", waitFor("status"));
        assertTrue(SIPProvider.registered);
        assertTrue(server.isRegistered("8801000001"));

        // The dial pad asks for the status when it shows and displays status and balance.
        ITelMobileDialerGUI gui = Robolectric.buildActivity(ITelMobileDialerGUI.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Registered  Balance: 12.50 USD", ((TextView) gui.findViewById(R.id.status_text)).getText().toString());

        Intent exit = new Intent(DialerService.GUI_INTENT).putExtra("exit", "");
        LocalBroadcastManager.getInstance(service).sendBroadcast(exit);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(service).isStoppedBySelf());
        controller.destroy();
        // Cleared after destroy so tearDown does not destroy the same service a second time.
        controller = null;
        // Unregistration reaches the server from another thread, so the test polls for up to 5
        // seconds.
        for (int i = 0; i < 50 && server.isRegistered("8801000001"); i++) {
            Thread.sleep(100);
        }
        assertFalse(server.isRegistered("8801000001"));
    }

    @Test
    public void keepAliveAlarmRefreshesRegistration() throws Exception {
        DialerService service = start("1234");
        assertEquals("Registered", waitFor("status"));
        long until = server.registrations.get("8801000001");
        int count = server.registerCount;
        Thread.sleep(20);
        // The alarm is addressed to the app's own package, and the loop waits up to 5 seconds for
        // the value the server keeps for this account to change from until.
        service.sendBroadcast(new Intent(DialerService.ALARM_ACTION).setPackage(service.getPackageName()));
        for (int i = 0; i < 50 && server.registrations.get("8801000001") == until; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        assertTrue(server.registrations.get("8801000001") > until);
        assertTrue(server.registerCount > count);
        assertTrue(SIPProvider.registered);
    }

    @Test
    public void outgoingCallConnectsThroughTheSwitchAndEnds() throws Exception {
        DialerService service = start("1234");
        assertEquals("Registered", waitFor("status"));
        // One startcall command both starts the call screen and sends the INVITE; the screen
        // intent is checked before the switch's answer is awaited.
        LocalBroadcastManager.getInstance(service).sendBroadcast(new Intent(DialerService.GUI_INTENT).putExtra("startcall", "5551234"));
        shadowOf(Looper.getMainLooper()).idle();
        Intent screen = shadowOf(service).getNextStartedActivity();
        assertEquals(CallFrameGUIActivity.class.getName(), screen.getComponent().getClassName());
        assertEquals("5551234", screen.getStringExtra("number"));
        assertEquals(service.getString(R.string.connected), waitFor("display_status"));
        // One call at the server and a media sender in the provider show the call is up at both
        // ends.
        assertEquals(1, server.calls.size());
        assertTrue(service.sipProvider.mediaSender != null);

        // The call screen opens after the switch has answered: it shows the call connected and counts.
        ActivityController<CallFrameGUIActivity> frame = Robolectric.buildActivity(CallFrameGUIActivity.class, screen).setup();
        assertEquals(service.getString(R.string.connected), ((TextView) frame.get().findViewById(R.id.call_status)).getText().toString());
        // Advancing the main looper by 2.1 seconds moves the call timer to 00:02.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        assertEquals("00:02", ((TextView) frame.get().findViewById(R.id.call_duration)).getText().toString());
        frame.pause().stop().destroy();

        // The switch drops the first BYE: the engine resends it and the call ends at the switch too.
        server.dropOnce = "BYE";
        // Cleared so waitFor only sees updates that follow the hang-up.
        updates.clear();
        LocalBroadcastManager.getInstance(service).sendBroadcast(new Intent(DialerService.GUI_INTENT).putExtra("from_call", "reject"));
        assertEquals("", waitFor("call_finish"));
        for (int i = 0; i < 30 && !server.calls.isEmpty(); i++) {
            Thread.sleep(100);
        }
        // dropOnce reads empty once the server has dropped the first BYE, and the call list
        // empties only after the resent one arrives.
        assertEquals("", server.dropOnce);
        assertEquals(0, server.calls.size());

        // The call log lists the call (outgoing, type 0).
        android.database.Cursor log = app.db.DialerStore.getInstance(service).getAllCallLogs(50);
        assertTrue(log.moveToFirst());
        assertEquals("5551234", log.getString(log.getColumnIndex("number")));
        assertEquals(0, log.getInt(log.getColumnIndex("type")));
    }

    @Test
    public void callAnswersAreMatchedToTheirInvite() throws Exception {
        DialerService service = start("1234");
        assertEquals("Registered", waitFor("status"));
        // The switch misses the INVITE and a presence change goes out before the resend: the ACK still names the INVITE's CSeq.
        server.dropOnce = "INVITE";
        LocalBroadcastManager gui = LocalBroadcastManager.getInstance(service);
        gui.sendBroadcast(new Intent(DialerService.GUI_INTENT).putExtra("startcall", "5551234"));
        // Waits up to about 1 second for the server to consume dropOnce, that is to drop the first
        // INVITE, before the presence change is sent.
        for (int i = 0; i < 50 && !server.dropOnce.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        gui.sendBroadcast(new Intent(DialerService.GUI_INTENT).putExtra("changestatus", ""));
        assertEquals(service.getString(R.string.connected), waitFor("display_status"));
        for (int i = 0; i < 30 && server.calls.isEmpty(); i++) {
            Thread.sleep(100);
        }
        assertEquals(1, server.calls.size());

        // A late answer to an earlier call's INVITE leaves this call up.
        byte[] late = "SIP/2.0 488 Not Acceptable Here\r\nCall-ID: 1@earlier\r\nCSeq: 1 INVITE\r\nContent-Length: 0\r\n\r\n".getBytes();
        try (java.net.DatagramSocket s = new java.net.DatagramSocket()) {
            s.send(new java.net.DatagramPacket(late, late.length, java.net.InetAddress.getLoopbackAddress(), service.sipProvider.localPort));
        }
        // A fixed half-second pause gives the provider time to handle the packet before inCall is
        // checked.
        Thread.sleep(500);
        assertTrue(service.sipProvider.inCall);
        gui.sendBroadcast(new Intent(DialerService.GUI_INTENT).putExtra("from_call", "reject"));
        assertEquals("", waitFor("call_finish"));
    }

    @Test
    public void callRefusedBeforeTheScreenListensEndsTheScreen() throws Exception {
        DialerService service = start("1234");
        assertEquals("Registered", waitFor("status"));
        // With only codec 9 on offer from the server the call is refused, and call_finish arrives
        // before any call screen is built.
        server.codecs = List.of(9);
        LocalBroadcastManager.getInstance(service).sendBroadcast(new Intent(DialerService.GUI_INTENT).putExtra("startcall", "5551234"));
        assertEquals("", waitFor("call_finish"));
        // Building the screen after call_finish checks that a screen started late still shows the
        // call end and finishes within 2 seconds of looper time.
        ActivityController<CallFrameGUIActivity> frame = Robolectric.buildActivity(CallFrameGUIActivity.class, shadowOf(service).getNextStartedActivity()).setup();
        assertEquals(service.getString(R.string.call_end), ((TextView) frame.get().findViewById(R.id.call_status)).getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(frame.get().isFinishing());
        frame.pause().stop().destroy();
    }

    @Test
    public void pinCheckStoresTheNewAccount() throws Exception {
        DialerService service = start("1234");
        assertEquals("Registered", waitFor("status"));
        // A wrong PIN is refused with the app's message; the engine goes on with the stored account.
        LocalBroadcastManager.getInstance(service).sendBroadcast(new Intent(DialerService.GUI_INTENT)
                .putExtra("CHECK_PIN_VALIDITY", "").putExtra("PIN", "8801000002").putExtra("pass", "0000"));
        // Polls up to 80 times, about 8 seconds, for the refusal toast.
        for (int i = 0; i < 80 && !org.robolectric.shadows.ShadowToast.showedToast("Pin information is not valid. Please check."); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        assertTrue(org.robolectric.shadows.ShadowToast.showedToast("Pin information is not valid. Please check."));
        assertEquals("8801000001", service.preferences.getString("username", ""));
        // Waits up to about 8 seconds for the provider to be registered under the stored username
        // again.
        for (int i = 0; i < 80 && !(SIPProvider.registered && "8801000001".equals(service.sipProvider.username.toString())); i++) {
            Thread.sleep(100);
        }
        assertTrue(SIPProvider.registered && "8801000001".equals(service.sipProvider.username.toString()));

        // 9999 is the password the server accepts for 8801000002, so this check succeeds and both
        // username and password are replaced.
        LocalBroadcastManager.getInstance(service).sendBroadcast(new Intent(DialerService.GUI_INTENT)
                .putExtra("CHECK_PIN_VALIDITY", "").putExtra("PIN", "8801000002").putExtra("pass", "9999"));
        for (int i = 0; i < 80 && !"8801000002".equals(service.preferences.getString("username", "")); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        assertEquals("8801000002", service.preferences.getString("username", ""));
        assertEquals("9999", service.preferences.getString("password", ""));
        // The top-up login follows the new account.
        LocalBroadcastManager.getInstance(service).sendBroadcast(new Intent(DialerService.GUI_INTENT).putExtra("SET_TOPUP_CREDENTIALS", ""));
        shadowOf(Looper.getMainLooper()).idle();
        // userName is static and is read after one idle of the main looper.
        assertEquals("8801000002", app.topup.TopUpClient.userName);
    }

    @Test
    public void pinCheckStoresTheNewPasswordOfTheStoredAccount() throws Exception {
        // Starts with the refused password 0000; a PIN check for the same account with 1234
        // replaces only the password and shows the success toast.
        DialerService service = start("0000");
        assertEquals("The password is not correct", waitFor("status"));
        LocalBroadcastManager.getInstance(service).sendBroadcast(new Intent(DialerService.GUI_INTENT)
                .putExtra("CHECK_PIN_VALIDITY", "").putExtra("PIN", "8801000001").putExtra("pass", "1234"));
        for (int i = 0; i < 80 && !"1234".equals(service.preferences.getString("password", "")); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        assertEquals("1234", service.preferences.getString("password", ""));
        assertTrue(org.robolectric.shadows.ShadowToast.showedToast("Your pin is successfully changed."));
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception {
        start("0000");
        assertEquals("The password is not correct", waitFor("status"));
        assertFalse(SIPProvider.registered);
        assertFalse(server.isRegistered("8801000001"));
    }

    @Test
    public void callAudioTakesTheCodecOfTheSwitchsAnswer() throws Exception {
        // Sets the recorded audio the calls below will send.
        app.media.MediaLoopbackTest.hearSteadyLevel();
        DialerService service = start("1234");
        assertEquals("Registered", waitFor("status"));
        // The echoed microphone level as A-law and as u-law give it back.
        short[] level = new short[80];
        java.util.Arrays.fill(level, (short) 1000);
        byte[] coded = new byte[80];
        short[] alaw = new short[80];
        short[] ulaw = new short[80];
        // Each encoder's output is decoded straight back, so alaw and ulaw hold the level after
        // one round trip through each codec, the values the player should end up with.
        app.media.ProfileInstallerImpl.packSamples(level, coded, 0);
        app.media.ProfileInstallerImpl.unpackShorts(0, alaw, 80, coded);
        app.media.PcmCodec.getInstance().encode(level, 80, coded, 0);
        app.media.PcmCodec.getInstance().decode(0, ulaw, 80, coded);
        // Codec 8 is checked against the A-law round trip and codec 0 against the u-law one, each
        // on its own call that is hung up before the next.
        for (int codec : new int[] {8, 0}) {
            server.codecs = List.of(codec);
            updates.clear();
            LocalBroadcastManager.getInstance(service).sendBroadcast(new Intent(DialerService.GUI_INTENT).putExtra("startcall", "5551234"));
            assertEquals(service.getString(R.string.connected), waitFor("display_status"));
            assertEquals(codec, SIPProvider.codecType);
            short expected = codec == 8 ? alaw[0] : ulaw[0];
            // Only the last of the 80 player samples is compared, for up to 5 seconds.
            for (int i = 0; i < 50 && service.sipProvider.mediaController.player.pcmBuffer[79] != expected; i++) {
                Thread.sleep(100);
            }
            assertEquals(expected, service.sipProvider.mediaController.player.pcmBuffer[79]);
            LocalBroadcastManager.getInstance(service).sendBroadcast(new Intent(DialerService.GUI_INTENT).putExtra("from_call", "reject"));
            assertEquals("", waitFor("call_finish"));
        }
        // The two round trips must differ, otherwise the sample check could not tell which codec
        // decoded the audio.
        assertTrue(alaw[0] != ulaw[0]);
    }

    /**
     * Opens the app's database file directly and returns every column of every row flattened into
     * one array in cursor order; no rows gives an empty array. The database is closed after each
     * query.
     */
    private static String[] row(String sql) {
        android.database.sqlite.SQLiteDatabase db = RuntimeEnvironment.getApplication().openOrCreateDatabase("mobiledialer.db", 0, null);
        try (android.database.Cursor c = db.rawQuery(sql, null)) {
            List<String> out = new ArrayList<>();
            while (c.moveToNext()) {
                for (int i = 0; i < c.getColumnCount(); i++) {
                    out.add(c.getString(i));
                }
            }
            return out.toArray(new String[0]);
        } finally {
            db.close();
        }
    }

    @Test
    public void groupMadeByOneAccountReachesTheOthersStore() throws Exception {
        DialerService service = start("1234");
        assertEquals("Registered", waitFor("status"));
        LocalBroadcastManager gui = LocalBroadcastManager.getInstance(service);
        // creategroup takes a member number and a group name.
        gui.sendBroadcast(new Intent(DialerService.GUI_INTENT).putExtra("creategroup", new String[] {"8801000002", "Team"}));
        shadowOf(Looper.getMainLooper()).idle();
        // The first row's id is used for all later commands, so the group table is expected to
        // hold only this group.
        String group = row("select groupid from group_table")[0];
        gui.sendBroadcast(new Intent(DialerService.GUI_INTENT).putExtra("outgoinggroupmessage", new String[] {group, "hello team"}));
        gui.sendBroadcast(new Intent(DialerService.GUI_INTENT).putExtra("changegroupname", new String[] {group, "Crew"}));
        gui.sendBroadcast(new Intent(DialerService.GUI_INTENT).putExtra("addgroupmember", new String[] {group, "8801000003"}));
        gui.sendBroadcast(new Intent(DialerService.GUI_INTENT).putExtra("removegroupmember", new String[] {group, "8801000003"}));
        // Five delivered rows are awaited: the message plus the four group events shown in the
        // system messages checked below.
        for (int i = 0; i < 50 && row("select callerid from group_messages where deliverystatus = 200").length < 5; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        assertEquals(5, row("select callerid from group_messages where deliverystatus = 200").length);

        // The other account's phone: an empty store; the switch hands on what it kept when it registers.
        controller.destroy();
        android.database.sqlite.SQLiteDatabase db = RuntimeEnvironment.getApplication().openOrCreateDatabase("mobiledialer.db", 0, null);
        db.execSQL("delete from group_table");
        db.execSQL("delete from group_messages");
        db.close();
        updates.clear();
        Context context = RuntimeEnvironment.getApplication();
        // Only username and password change; op_code, switch address and port stay as start wrote
        // them.
        context.getSharedPreferences("MobileDialer", 0).edit().putString("username", "8801000002").putString("password", "9999").commit();
        controller = Robolectric.buildService(DialerService.class).create().startCommand(0, 1);
        assertEquals("Registered", waitFor("status"));
        for (int i = 0; i < 50 && row("select callerid from group_messages").length < 5; i++) {
            Thread.sleep(100);
        }
        // The group carries its last name, Crew, not Team from its creation.
        assertEquals(java.util.Arrays.asList("Crew", "8801000001", "0"), java.util.Arrays.asList(row("select groupname, number, creator from group_table where groupid = '" + group + "'")));
        assertEquals(java.util.Arrays.asList("8801000001", "1"), java.util.Arrays.asList(row("select number, messagetype from group_messages where messagecontent = 'hello team'")));
        // System messages in rowid order show the four group events in the order they were sent.
        assertEquals(java.util.Arrays.asList("8801000001 created the group", "8801000001 changed the group name to Crew", "8801000001 added 8801000003",
                "8801000001 removed 8801000003"), java.util.Arrays.asList(row("select messagecontent from group_messages where number = 'system' order by rowid")));
    }

    /** The switch offers a call to the registered account: the call screen rings with the caller's number. */
    private ActivityController<CallFrameGUIActivity> offeredCall(DialerService service, String callId) throws Exception {
        Intent screen = null;
        // Polls up to 5 seconds for the service to start an activity, which must be the incoming
        // call screen for the offered caller while the server records 180 for the offer.
        for (int i = 0; i < 50 && screen == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            screen = shadowOf(service).getNextStartedActivity();
        }
        assertTrue(screen.getBooleanExtra("incoming", false));
        assertEquals("5550123", screen.getStringExtra("number"));
        assertEquals(180, server.offers.get(callId).status);
        return Robolectric.buildActivity(CallFrameGUIActivity.class, screen).setup();
    }

    private void waitForOffer(String callId, int status) throws InterruptedException {
        // Waits up to 5 seconds for the status the server records for the offer, 200 after accept
        // and 603 after decline in these tests.
        for (int i = 0; i < 50 && server.offers.get(callId).status != status; i++) {
            Thread.sleep(100);
        }
        assertEquals(status, server.offers.get(callId).status);
    }

    @Test
    public void incomingCallAcceptedConnectsAudioAndEndsOnTheSwitchsBye() throws Exception {
        app.media.MediaLoopbackTest.hearSteadyLevel();
        DialerService service = start("1234");
        assertEquals("Registered", waitFor("status"));
        String callId = server.offerCall("8801000001", "5550123");
        ActivityController<CallFrameGUIActivity> screen = offeredCall(service, callId);

        screen.get().findViewById(R.id.accept_button).performClick();
        assertEquals(service.getString(R.string.connected), waitFor("display_status"));
        waitForOffer(callId, 200);
        // receivedMediaBytes is static and only compared with its value at this point, so counts
        // from earlier calls do not matter.
        long played = SIPProvider.receivedMediaBytes;
        for (int i = 0; i < 50 && SIPProvider.receivedMediaBytes == played; i++) {
            Thread.sleep(100);
        }
        assertTrue("the echo's audio is played", SIPProvider.receivedMediaBytes > played);

        // Mute and speaker from the call screen reach the media path.
        screen.get().findViewById(R.id.mute_toggle).performClick();
        screen.get().findViewById(R.id.speaker_toggle).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(service.sipProvider.mediaSender.muted);
        assertTrue(((AudioManager) service.getSystemService(Context.AUDIO_SERVICE)).isSpeakerphoneOn());

        updates.clear();
        // The server ends the call; the screen must then finish within 2 seconds of looper time
        // and the media sender stop running.
        server.hangUp(callId);
        assertEquals("", waitFor("call_finish"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(screen.get().isFinishing());
        assertFalse(service.sipProvider.mediaSender.running);
        screen.pause().stop().destroy();
    }

    @Test
    public void incomingCallDeclined() throws Exception {
        DialerService service = start("1234");
        assertEquals("Registered", waitFor("status"));
        String callId = server.offerCall("8801000001", "5550123");
        ActivityController<CallFrameGUIActivity> screen = offeredCall(service, callId);

        screen.get().findViewById(R.id.decline_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Declining sends 603 to the switch, and no call is left at the server.
        waitForOffer(callId, 603);
        assertEquals("", waitFor("call_finish"));
        assertTrue(server.calls.isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(screen.get().isFinishing());
        screen.pause().stop().destroy();
        // Logged as an unanswered (missed, type 2) call.
        android.database.Cursor log = app.db.DialerStore.getInstance(service).getAllCallLogs(50);
        assertTrue(log.moveToFirst());
        assertEquals("5550123", log.getString(log.getColumnIndex("number")));
        assertEquals(2, log.getInt(log.getColumnIndex("type")));
    }

    /** A number dialled in the phone's own dialer: the result data the phone would call with. */
    private String dialNatively(DialerService service) {
        // Sends an ordered NEW_OUTGOING_CALL broadcast with 5550199 as initial result data; the
        // final receiver copies the result data left after the app's receivers ran, and "unset"
        // stays only if it never ran.
        String[] result = {"unset"};
        service.sendOrderedBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, "5550199"), null,
                new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context c, Intent intent) {
                        result[0] = getResultData();
                    }
                }, null, Activity.RESULT_OK, "5550199", null);
        shadowOf(Looper.getMainLooper()).idle();
        return result[0];
    }

    @Test
    public void nativeOutgoingCallIsInterceptedAndCalledThroughTheApp() throws Exception {
        DialerService service = start("1234");
        assertEquals("Registered", waitFor("status"));
        // With integration off the number passes through unchanged and no activity starts.
        service.preferences.edit().putInt("integratewithdialer", R.id.integrate_native_no).commit();
        assertEquals("5550199", dialNatively(service));
        assertNull(shadowOf(service).getNextStartedActivity());

        service.preferences.edit().putInt("integratewithdialer", R.id.integrate_native_yes).commit();
        // With integration on the result data becomes null, which stops the phone's own call, and
        // the confirmation dialogue starts instead.
        assertNull(dialNatively(service));
        Intent dialogue = shadowOf(service).getNextStartedActivity();
        assertEquals(OutgoingCallDialogue.class.getName(), dialogue.getComponent().getClassName());
        Robolectric.buildActivity(OutgoingCallDialogue.class, dialogue).setup();
        // Confirming starts the call screen for the same number and places the call through the
        // switch.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("5550199", shadowOf(service).getNextStartedActivity().getStringExtra("number"));
        assertEquals(service.getString(R.string.connected), waitFor("display_status"));

        LocalBroadcastManager.getInstance(service).sendBroadcast(new Intent(DialerService.GUI_INTENT).putExtra("from_call", "reject"));
        assertEquals("", waitFor("call_finish"));
    }
}
