/*
 * Tests SMS, presence and in-app messages from the composer and history screens down to the
 * packets on the wire. There are three setups: engine() builds a bare SIPProvider whose switch is
 * a UDP socket owned by the test, so raw SMS packets can be read; registered() starts the full
 * DialerService against a SwitchServer as 8801000001; and peer() signs in 8801000002 on its own
 * socket so the test can play the other party. Results are read back from DialerStore and from
 * activities built with Robolectric. setUp drops the static DialerStore instance so each test's
 * store belongs to its own application, and await polls with the main looper idled.
 */
package com.elvalio.itelmobiledialer.sms;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.elvalio.itelmobiledialer.calllog.CallLogFragmentTest;
import com.elvalio.itelmobiledialer.dialer.MorePageActivity;
import com.elvalio.itelmobiledialer.dialer.NotificationActivity;
import com.elvalio.itelmobiledialer.service.DialerService;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.signalling.SendContext;
import com.elvalio.itelmobiledialer.signalling.SignalingTask;
import com.elvalio.itelmobiledialer.util.ByteArray;
import com.mxtone.m87282.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.db.DialerStore;
import app.db.SmsLogRecord;
import messaging.SmsDetailsHolder;
import messaging.SmsHistoryHolder;
import switchserver.SwitchServer;

@RunWith(RobolectricTestRunner.class)
public class SmsTest {
    /** Contacts for the composer: "Ann" has two numbers. */
    public static class Contacts extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Each row holds one value, so this fits only a one-column projection; MatrixCursor
            // rejects a row whose size differs from the column count.
            MatrixCursor cursor = new MatrixCursor(projection);
            if (uri.getPathSegments().get(0).equals("data") && args[0].equals("Ann%")) {
                cursor.addRow(new Object[]{"+44 20 1"});
                cursor.addRow(new Object[]{"+44 (77) 2"});
            }
            return cursor;
        }
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    Context app;
    DatagramSocket switchSocket;
    /**
     * Built by engine() and shared with the SignalingTask of the test that uses it.
     */
    SendContext ctx;

    @Before
    public void setUp() throws Exception {
        // DialerStore keeps a static instance; clearing it makes getInstance build a new store for
        // this test's application.
        DialerStore.instance = null;
        app = RuntimeEnvironment.getApplication();
    }

    /** A provider whose switch is a loopback socket of the test. */
    void engine() throws Exception {
        // The test's end of the switch. The 5 s timeout makes receive() fail with
        // SocketTimeoutException rather than hang when nothing is sent.
        switchSocket = new DatagramSocket(0, InetAddress.getLoopbackAddress());
        switchSocket.setSoTimeout(5000);
        SIPProvider provider = new SIPProvider();
        // The service is created but not started, so no registration runs; the provider only needs
        // it as its dialerService.
        controller = Robolectric.buildService(DialerService.class).create();
        provider.dialerService = controller.get();
        provider.store = DialerStore.getInstance(app);
        // The provider sends from its own socket, and switchSocket receives what it sends.
        provider.signalingSocket = new DatagramSocket(0, InetAddress.getLoopbackAddress());
        provider.registrationKey = new ByteArray("K1");
        provider.username = new ByteArray("5001");
        provider.password = new ByteArray("pw");
        // serverAddress is static, so every provider in this JVM now sends to the test socket.
        SIPProvider.serverAddress = new InetSocketAddress(InetAddress.getLoopbackAddress(), switchSocket.getLocalPort());
        ctx = new SendContext();
        ctx.provider = provider;
    }

    SwitchServer server;
    ServiceController<DialerService> controller;

    @After
    public void tearDown() {
        if (controller != null) controller.destroy();
        if (server != null) server.close();
    }

    static void await(BooleanSupplier done) throws InterruptedException {
        // Up to 100 rounds of 100 ms; the final check reports "timed out" if the condition never
        // held.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /** The engine, registered as 8801000001 with the switch stand-in. */
    DialerService registered() throws Exception {
        server = new SwitchServer(0, "stubs/switchserver/accounts.txt");
        server.start();
        // switch_ip and switch_port are given directly, so no operator lookup takes place.
        app.getSharedPreferences("MobileDialer", 0).edit().putString("username", "8801000001").putString("password", "1234")
                .putString("switch_ip", "127.0.0.1").putInt("switch_port", server.port()).commit();
        // Reset first, so a flag left set by an earlier test cannot satisfy the wait.
        SIPProvider.registered = false;
        controller = Robolectric.buildService(DialerService.class).create().startCommand(0, 1);
        await(() -> SIPProvider.registered);
        return controller.get();
    }

    /** Account 8801000002 at the switch stand-in, as a UDP socket of the test. */
    DatagramSocket peer() throws Exception {
        DatagramSocket peer = new DatagramSocket(0, InetAddress.getLoopbackAddress());
        peer.setSoTimeout(5000);
        // The header block has no closing blank line; the first send adds one, and the second adds
        // the Authorization header before it.
        String register = "REGISTER sip:switch SIP/2.0\r\nFrom: <sip:8801000002@switch>\r\nExpires: 60\r\n";
        // The unauthenticated REGISTER draws a challenge, and the nonce is the text between
        // nonce=" and the next quote.
        String nonce = sip(peer, register + "\r\n").split("nonce=\"")[1].split("\"")[0];
        // The inner hashes use account 8801000002 with realm "switch" and password "9999", and the
        // method with its URI; both are joined with the nonce and hashed again.
        String digest = SIPProvider.md5(SIPProvider.md5("8801000002:switch:9999") + ":" + nonce + ":" + SIPProvider.md5("REGISTER:sip:switch"));
        assertTrue(sip(peer, register + "Authorization: Digest nonce=\"" + nonce + "\",response=\"" + digest + "\"\r\n\r\n").startsWith("SIP/2.0 200"));
        return peer;
    }

    /** Sends request from socket to the switch and returns its answer. */
    String sip(DatagramSocket socket, String request) throws Exception {
        // Using request.length() as the byte count holds only for ASCII text, where each char is
        // one byte.
        socket.send(new DatagramPacket(request.getBytes(), request.length(), InetAddress.getLoopbackAddress(), server.port()));
        // Waits for a SIP response and skips any request the switch sends meanwhile.
        return receive(socket, "SIP/2.0 ");
    }

    /** The next packet to socket that starts with start. */
    static String receive(DatagramSocket socket, String start) throws Exception {
        while (true) {
            // A new 2000-byte buffer each time; a longer datagram is truncated to 2000 bytes.
            DatagramPacket packet = new DatagramPacket(new byte[2000], 2000);
            socket.receive(packet);
            String text = new String(packet.getData(), 0, packet.getLength());
            // The loop ends only on a match; otherwise the socket's timeout ends it with an
            // exception.
            if (text.startsWith(start)) return text;
        }
    }

    /** The TLVs of an SMS packet as "tag=value" strings. */
    static List<String> tlvs(byte[] a, int length) {
        // Header: two bytes of 0x01, then a big-endian length equal to the packet length minus
        // those 4 header bytes.
        assertEquals(0x01, a[0]);
        assertEquals(0x01, a[1]);
        assertEquals(length - 4, ((a[2] & 0xFF) << 8) | (a[3] & 0xFF));
        List<String> out = new ArrayList<>();
        for (int p = 4; p < length; ) {
            // Each TLV has a 2-byte tag and a 2-byte length; for example 01 03 00 02 'h' 'i' reads
            // as "103=hi", with the tag in hex and no leading zeros.
            int tag = ((a[p] & 0xFF) << 8) | (a[p + 1] & 0xFF), len = ((a[p + 2] & 0xFF) << 8) | (a[p + 3] & 0xFF);
            out.add(Integer.toHexString(tag) + "=" + new String(a, p + 4, len));
            // A length that runs past the packet makes new String throw, which fails the test.
            p += 4 + len;
        }
        return out;
    }

    byte[] receive() throws Exception {
        DatagramPacket packet = new DatagramPacket(new byte[2000], 2000);
        switchSocket.receive(packet);
        // Trimmed to the datagram's length so tlvs sees only the received bytes.
        return java.util.Arrays.copyOf(packet.getData(), packet.getLength());
    }

    /** Composer -> `sendsms` with two recipients (one picked from a contact's two numbers). */
    @Test
    public void composeToTwoRecipientsBroadcastsSendsms() {
        // Makes the Contacts provider above answer the composer's contact queries.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        List<Intent> sent = new ArrayList<>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                sent.add(intent);
            }
        }, new IntentFilter("com.elvalio.itelmobiledialer.dialerguiintent"));
        NewSMSActivity sms = Robolectric.buildActivity(NewSMSActivity.class).setup().get();
        sms.findViewById(R.id.send_sms).performClick(); // no recipient yet: nothing goes out
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(sent.isEmpty());
        ((EditText) sms.findViewById(R.id.sms_to)).setText("+1 (555) 010");
        sms.findViewById(R.id.add_recipient).performClick();
        ((EditText) sms.findViewById(R.id.sms_to)).setText("Ann");
        sms.findViewById(R.id.add_recipient).performClick();
        // ConfirmDialogue asks which of Ann's numbers; the second is ticked and confirmed.
        Intent ask = shadowOf(sms).getNextStartedActivityForResult().intent;
        com.elvalio.itelmobiledialer.dialogues.ConfirmDialogue pick = Robolectric.buildActivity(com.elvalio.itelmobiledialer.dialogues.ConfirmDialogue.class, ask).setup().get();
        ListView rows = pick.findViewById(R.id.confirm_numbers);
        // Row 1 is the contact's second number, "+44 (77) 2", sent as "44772".
        rows.getAdapter().getView(1, null, rows).findViewById(R.id.item_select).performClick();
        pick.findViewById(R.id.confirm_ok).performClick();
        // Activities built separately are not linked by Robolectric, so the dialog's result is
        // handed back to the composer by hand.
        shadowOf(sms).receiveResult(ask, shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
        ((EditText) sms.findViewById(R.id.sms_text)).setText("hello");
        sms.findViewById(R.id.send_sms).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, sent.size());
        assertArrayEquals(new String[]{"1555010", "44772"}, sent.get(0).getStringArrayExtra("to1"));
        assertEquals("hello", sent.get(0).getStringExtra("compose"));
        // After a send, the composer finishes itself.
        assertTrue(sms.isFinishing());
    }

    /**
     * Through the engine and the switch stand-in: `sendsms` to two recipients reaches the
     * switch, whose answers log both as sent (the More page's SMS history and the conversation show
     * that state), and the recipient account gets the text as an in-app message.
     */
    @Test
    public void smsToTwoRecipientsIsAnsweredLoggedAndShown() throws Exception {
        DialerService service = registered();
        DatagramSocket peer = peer();
        // One recipient is the peer account; "555 1234" is not an account at the switch.
        LocalBroadcastManager.getInstance(service).sendBroadcast(new Intent(DialerService.GUI_INTENT).putExtra("sendsms", "")
                .putExtra("to1", new String[]{"8801000002", "555 1234"}).putExtra("compose", "hello"));
        shadowOf(Looper.getMainLooper()).idle();
        // The peer gets the text as a SIP MESSAGE from 8801000001, with "hello" as the body after
        // the blank line.
        String forwarded = receive(peer, "MESSAGE ");
        assertTrue(forwarded, forwarded.startsWith("MESSAGE sip:8801000002@") && forwarded.contains("From: <sip:8801000001@"));
        assertTrue(forwarded, forwarded.endsWith("\r\n\r\nhello"));

        MorePageActivity more = Robolectric.buildActivity(MorePageActivity.class).setup().get();
        androidx.recyclerview.widget.RecyclerView list = more.findViewById(R.id.menu_list);
        // The RecyclerView needs a measure and layout pass before it creates view holders; the
        // test expects the SMS history entry at position 8.
        list.measure(0, 0);
        list.layout(0, 0, 480, 2000);
        list.findViewHolderForAdapterPosition(8).itemView.performClick();
        Intent open = shadowOf(more).getNextStartedActivity();
        SMSHistoryFragmentActivity history = Robolectric.buildActivity(SMSHistoryFragmentActivity.class, open).setup().get();
        // One row per recipient, so both numbers must be logged before the rows are checked.
        await(() -> history.cursor != null && history.cursor.getCount() == 2);
        View row = null;
        for (int i = 0; i < 2; i++) {
            View r = history.adapter.getView(i, null, history.listView);
            SmsHistoryHolder holder = (SmsHistoryHolder) r.getTag();
            assertEquals("hello", holder.previewText.getText().toString());
            assertEquals(R.drawable.sms_successful, shadowOf(holder.statusIcon.getDrawable()).getCreatedFromResId());
            // Picks the peer's row; if neither row matched, row stays null and the click below
            // fails the test.
            if (holder.number.equals("8801000002")) row = r;
        }

        row.performClick();
        Intent conversation = shadowOf(history).getNextStartedActivity();
        ShowSMSDetailsActivity details = Robolectric.buildActivity(ShowSMSDetailsActivity.class, conversation).setup().get();
        // details.allLoaded must be true once the one message has loaded.
        CallLogFragmentTest.waitFor(() -> details.cursor != null);
        SmsDetailsHolder bubble = (SmsDetailsHolder) details.adapter.getView(0, null, details.listView).getTag();
        assertEquals("hello", bubble.contentText.getText().toString());
        assertTrue(details.allLoaded);
    }

    /**
     * Through the engine and the switch stand-in: the account's presence is published
     * (`changestatus`), a contact's presence comes in after `send_subscription` and is in the
     * contacts' subscriber list, and a message from another account is stored and in the inbox.
     */
    @Test
    public void presenceAndIncomingMessageThroughTheSwitch() throws Exception {
        DialerService service = registered();
        DatagramSocket peer = peer();
        // The peer publishes its own presence first, so the subscription below has a state and a
        // note to receive.
        assertTrue(sip(peer, "PUBLISH sip:8801000002@switch SIP/2.0\r\nFrom: <sip:8801000002@switch>\r\nCSeq: 2 PUBLISH\r\n\r\n"
                + "Status: busy\r\nNote: In a meeting\r\n").startsWith("SIP/2.0 200"));
        // Reset first, so the wait below ends only on this test's publication.
        SIPProvider.presencePublished = false;
        service.preferences.edit().putString("presence_status", "away").commit();
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(service);
        manager.sendBroadcast(new Intent(DialerService.GUI_INTENT).putExtra("changestatus", ""));
        manager.sendBroadcast(new Intent(DialerService.GUI_INTENT).putExtra("send_subscription", "8801000002"));
        await(() -> SIPProvider.presencePublished);
        // The published body comes from the "away" preference; the note "Away" is set by the
        // engine, not by the test.
        assertEquals("Status: away\r\nNote: Away\r\n", server.presence.get("8801000001"));
        await(() -> {
            // Queried afresh each round, so a row the engine writes on another thread becomes
            // visible.
            Cursor c = DialerStore.getInstance(app).getSubscribers();
            return c.moveToFirst() && c.getInt(c.getColumnIndex("presencestate")) == 2;
        });
        Cursor contact = DialerStore.getInstance(app).getSubscribers();
        contact.moveToFirst();
        assertEquals("8801000002", contact.getString(contact.getColumnIndex("number")));
        assertEquals("In a meeting", contact.getString(contact.getColumnIndex("presencenote")));

        // Content-Length 2 covers the body "hi"; the Call-ID p-1 is expected to be stored as the
        // message's callerId.
        assertTrue(sip(peer, "MESSAGE sip:8801000001@switch SIP/2.0\r\nFrom: <sip:8801000002@switch>;tag=p\r\nCall-ID: p-1\r\n"
                + "CSeq: 3 MESSAGE\r\nContent-Length: 2\r\n\r\nhi").startsWith("SIP/2.0 200"));
        app.db.MessageRecord stored = new app.db.MessageRecord();
        stored.callerId = "p-1";
        stored.number = "8801000002";
        stored.text = "hi";
        // hasMessage matches on callerId, number and text, the three fields set on this record.
        await(() -> DialerStore.getInstance(app).hasMessage(stored));
        NotificationActivity activity = Robolectric.buildActivity(NotificationActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ListView inbox = activity.findViewById(R.id.notification_list);
        // Makes the ListView create its children without a layout pass.
        shadowOf(inbox).populateItems();
        assertEquals(1, inbox.getChildCount());
        assertEquals("8801000002", ((TextView) inbox.getChildAt(0).findViewById(R.id.from)).getText().toString());
        assertEquals("hi", ((TextView) inbox.getChildAt(0).findViewById(R.id.message_body)).getText().toString());
    }

    /** An empty text still goes out, as a zero-length text field; an unanswered SMS is logged failed. */
    @Test
    public void emptyUnansweredSmsIsSentThreeTimesThenLoggedFailed() throws Exception {
        engine();
        // The empty string is the text. The test socket never answers, so the task resends it.
        SignalingTask task = new SignalingTask(ctx, "8802", "");
        task.start();
        for (int i = 0; i < 3; i++) {
            // Each receive waits up to 5 s, so if fewer than three copies arrive the test fails by
            // timeout.
            byte[] packet = receive();
            List<String> fields = tlvs(packet, packet.length);
            // Tag 0x103 holds the text; an empty text still appears as a field of length 0.
            assertEquals("103=", fields.get(fields.size() - 1));
        }
        // Waits up to 5 s for the task to give up; after that, no acknowledgement may still be
        // pending.
        task.join(5000);
        assertEquals(0, ctx.pendingAck);
        Cursor cursor = DialerStore.getInstance(app).getSmsLogsByNumber("8802");
        assertTrue(cursor.moveToFirst());
        // The failed send is logged under its number with type 1.
        assertEquals(1, cursor.getInt(cursor.getColumnIndex("type")));
    }

    /** The PIN check stops sending REGISTERs once the switch has confirmed the registration. */
    @Test(timeout = 2000)
    public void pinCheckEndsWhenRegistrationIsConfirmed() {
        SIPProvider provider = new SIPProvider();
        provider.registrationConfirmed = true;
        provider.username = new ByteArray();
        // run() is called directly, so the task runs on the test thread; the 2 s timeout catches a
        // loop that never ends.
        new SignalingTask(provider, "1234", "pw").run();
        assertEquals("", provider.username.toString());
    }

    /** History: a pending message shows the arrow; ticked numbers are deleted with all their messages. */
    @Test
    public void historySelectionDeletesByNumber() throws Exception {
        DialerStore store = DialerStore.getInstance(app);
        // Each entry holds a number, text and type; 7002 has two messages, so the history shows
        // two rows.
        for (String[] m : new String[][]{{"7001", "a", "2"}, {"7002", "b", "1"}, {"7002", "c", "1"}}) {
            SmsLogRecord r = new SmsLogRecord();
            r.number = m[0];
            r.content = m[1];
            r.type = Short.parseShort(m[2]);
            r.date = System.currentTimeMillis();
            store.insertSmsLog(r);
        }
        SMSHistoryFragmentActivity history = Robolectric.buildActivity(SMSHistoryFragmentActivity.class).setup().get();
        CallLogFragmentTest.waitFor(() -> history.cursor != null && history.cursor.getCount() == 2);
        assertTrue(history.allLoaded);
        // The first click enters selection mode; the second deletes the rows that are ticked.
        history.deleteButton.performClick();
        for (int i = 0; i < 2; i++) {
            SmsHistoryHolder h = (SmsHistoryHolder) history.adapter.getView(i, null, history.listView).getTag();
            if (h.number.equals("7001"))
                assertEquals(R.drawable.ic_keyboard_arrow_right_black_24dp, shadowOf(h.statusIcon.getDrawable()).getCreatedFromResId());
            else h.checkBox.setChecked(true);
        }
        history.deleteButton.performClick();
        CallLogFragmentTest.waitFor(() -> history.cursor != null && history.cursor.getCount() == 1);
        // Deleting the 7002 row removes both of its messages from the store, and selection mode
        // ends.
        assertEquals(0, store.getSmsLogsByNumber("7002").getCount());
        assertTrue(!history.selectionMode);
    }

    /** From the app's start, the Call log tab never opened, the SMS history names a phone contact. */
    @Test
    public void historyNamesAContactFromTheAppsStart() throws Exception {
        // Clearing ContactCache means the name can only come from the loader run below.
        com.elvalio.itelmobiledialer.phonebook.FakeContactsProvider.install(new Object[]{5L, "Zoe", "7005"});
        contacts.ContactCache.numberToName.clear();
        SmsLogRecord r = new SmsLogRecord();
        r.number = "7005";
        r.content = "hi";
        r.date = System.currentTimeMillis();
        // The log row has no type set; only the number matters for the name shown.
        DialerStore.getInstance(app).insertSmsLog(r);
        // An operator code is stored before RootActivity is built.
        app.getSharedPreferences("MobileDialer", 0).edit().putString("op_code", "4711").commit();
        com.elvalio.itelmobiledialer.dialer.RootActivity root = Robolectric.buildActivity(com.elvalio.itelmobiledialer.dialer.RootActivity.class).setup().get();
        // Robolectric runs no started service: the contact loader the start asked for is run here.
        Intent loader = shadowOf(root).getAllStartedServices().stream()
                .filter(i -> i.getComponent().getClassName().endsWith("CommonDataLoaderService")).findFirst().get();
        // Running the loader by hand fills ContactCache with the phone contact's name.
        Robolectric.buildService(com.elvalio.itelmobiledialer.service.CommonDataLoaderService.class, loader).create().startCommand(0, 1);
        SMSHistoryFragmentActivity history = Robolectric.buildActivity(SMSHistoryFragmentActivity.class).setup().get();
        // Waits until the history has loaded and the cache maps 7005 to a name.
        await(() -> history.cursor != null && contacts.ContactCache.numberToName.containsKey("7005"));
        assertEquals("Zoe", ((SmsHistoryHolder) history.adapter.getView(0, null, history.listView).getTag()).nameText.getText().toString());
    }
}
