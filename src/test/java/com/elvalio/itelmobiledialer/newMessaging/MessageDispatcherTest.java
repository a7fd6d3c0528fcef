/*
 * Tests MessageDispatcher with a real DialerStore and a SIPProvider whose signaling socket and
 * static server address point at loopback sockets. The first test sends a text, reads the SIP
 * MESSAGE from the switch socket, then feeds a 200 answer and an inbound MESSAGE into receive. The
 * second feeds answers for a row inserted by hand, and the third drives group changes. Each test
 * first clears the store singleton and then checks results by raw SQL through row against the
 * database file the store writes.
 */
package com.elvalio.itelmobiledialer.newMessaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.util.ByteArray;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;

import app.db.DialerStore;

@RunWith(RobolectricTestRunner.class)
public class MessageDispatcherTest {

    /**
     * Returns the first result row with every column read as a string, or null when the query
     * matches nothing. Callers index the result at once, so an empty result fails the test with a
     * NullPointerException. The cursor closes before the database because try-with-resources ends
     * before finally runs.
     */
    static String[] row(String sql) {
        // Opens the database by the file name the store uses, so rows the dispatcher wrote are
        // visible here.
        SQLiteDatabase db = RuntimeEnvironment.getApplication().openOrCreateDatabase("mobiledialer.db", 0, null);
        try (Cursor c = db.rawQuery(sql, null)) {
            if (!c.moveToFirst()) return null;
            String[] out = new String[c.getColumnCount()];
            for (int i = 0; i < out.length; i++) out[i] = c.getString(i);
            return out;
        } finally {
            db.close();
        }
    }

    /**
     * `outgoingmessage` goes to the switch as a SIP MESSAGE and is kept pending; the
     * switch's 200 marks it delivered; a MESSAGE from another account is stored and put in the inbox.
     */
    @Test
    public void sendDeliverAndReceive() throws Exception {
        // Clears the cached singleton so getInstance builds a store for this test's application
        // rather than reusing one from an earlier test.
        DialerStore.instance = null;
        DialerStore store = DialerStore.getInstance(RuntimeEnvironment.getApplication());
        // Port 0 lets the system pick a free port, and the dispatcher is later pointed at it
        // through the static server address.
        DatagramSocket switchSocket = new DatagramSocket(0, InetAddress.getLoopbackAddress());
        // With a five-second timeout, receive throws SocketTimeoutException if nothing was sent,
        // so the test fails instead of hanging.
        switchSocket.setSoTimeout(5000);
        SIPProvider provider = new SIPProvider();
        provider.username = new ByteArray("5001");
        provider.signalingSocket = new DatagramSocket(0, InetAddress.getLoopbackAddress());
        // serverAddress is static and shared by every provider, so each test sets it before the
        // dispatcher sends anything.
        SIPProvider.serverAddress = new InetSocketAddress(InetAddress.getLoopbackAddress(), switchSocket.getLocalPort());
        MessageDispatcher dispatcher = new MessageDispatcher(provider, store);

        dispatcher.sendMessage("5002", "hi there", false);
        // A 2000-byte buffer holds the whole MESSAGE. A longer datagram would be cut off and the
        // endsWith check would fail.
        DatagramPacket packet = new DatagramPacket(new byte[2000], 2000);
        switchSocket.receive(packet);
        String sip = new String(packet.getData(), 0, packet.getLength());
        assertTrue(sip, sip.startsWith("MESSAGE sip:5002@"));
        // "hi there" is 8 characters, so the body must follow a Content-Length of 8 and a blank
        // line.
        assertTrue(sip, sip.endsWith("Content-Length: 8\r\n\r\nhi there"));
        // The Call-ID is the key that ties the stored row, through its callerid column, to the
        // answer fed in next.
        String callId = MessageDispatcher.header(sip, "Call-ID");
        // A sent message that has no answer yet is expected to be stored with status 100.
        assertEquals("100", row("select deliverystatus from messages where callerid='" + callId + "'")[0]);

        // The answer carries only Call-ID and a CSeq naming MESSAGE, which is enough to be
        // consumed (true) and to set the status to 200.
        assertTrue(dispatcher.receive("SIP/2.0 200 OK\r\nCall-ID: " + callId + "\r\nCSeq: 0 MESSAGE\r\n\r\n"));
        assertEquals("200", row("select deliverystatus from messages where callerid='" + callId + "'")[0]);

        // An inbound MESSAGE from 5003 to our 5001, with a Content-Length of 5 matching "hello".
        assertTrue(dispatcher.receive("MESSAGE sip:5001@sw SIP/2.0\r\nFrom: <sip:5003@sw>;tag=1\r\nTo: <sip:5001@sw>\r\n"
                + "Call-ID: in-1\r\nCSeq: 7 MESSAGE\r\nContent-Length: 5\r\n\r\nhello"));
        // The received message is stored under its Call-ID with the sender's number and message
        // type 1.
        assertEquals("5003,1,hello", String.join(",", row("select number, messagetype, messagecontent from messages where callerid='in-1'")));
        // The notification table gets the sender and text, which is the inbox entry the test's
        // javadoc refers to.
        assertEquals("5003,hello", String.join(",", row("select number, messagecontent from notification")));
    }

    /** A failed final answer marks the message failed; other SIP traffic is left to the engine. */
    @Test
    public void failedAnswerAndForeignPackets() {
        DialerStore.instance = null;
        DialerStore store = DialerStore.getInstance(RuntimeEnvironment.getApplication());
        // The outgoing row is inserted directly, so this test needs no socket and uses a bare
        // SIPProvider.
        app.db.MessageRecord out = new app.db.MessageRecord();
        out.callerId = "c1";
        out.number = "5002";
        out.text = "x";
        out.messageType = 2;
        store.insertMessage(out);
        MessageDispatcher dispatcher = new MessageDispatcher(new SIPProvider(), store);
        // A provisional 100 Trying is still consumed, and the row reads 100 afterwards.
        assertTrue(dispatcher.receive("SIP/2.0 100 Trying\r\nCall-ID: c1\r\nCSeq: 2 MESSAGE\r\n\r\n"));
        assertEquals("100", row("select deliverystatus from messages where callerid='c1'")[0]);
        // A final failure code is stored as the delivery status itself, here 404.
        assertTrue(dispatcher.receive("SIP/2.0 404 Not Found\r\nCall-ID: c1\r\nCSeq: 2 MESSAGE\r\n\r\n"));
        assertEquals("404", row("select deliverystatus from messages where callerid='c1'")[0]);
        // A CSeq naming REGISTER is not a MESSAGE answer, so receive returns false and leaves it
        // to the caller.
        assertFalse(dispatcher.receive("SIP/2.0 200 OK\r\nCall-ID: r1\r\nCSeq: 3 REGISTER\r\n\r\n"));
    }

    /**
     * This app's own group changes, sent as DialerCommandReceiver sends them, are applied to its
     * group and logged as system lines, as on the receiving app; after leaving it is no longer a member.
     */
    @Test
    public void ownGroupChangesApplyToOwnGroup() throws Exception {
        DialerStore.instance = null;
        SIPProvider provider = new SIPProvider();
        provider.username = new ByteArray("5001");
        provider.signalingSocket = new DatagramSocket(0, InetAddress.getLoopbackAddress());
        // Sends go to the provider's own socket, so sendGroupUpdate can transmit without any
        // receiver in the test.
        SIPProvider.serverAddress = (InetSocketAddress) provider.signalingSocket.getLocalSocketAddress();
        MessageDispatcher dispatcher = new MessageDispatcher(provider, DialerStore.getInstance(RuntimeEnvironment.getApplication()));
        dispatcher.sendGroupUpdate("5002", "Team", "", "5002", Message.MessageStatus.IM_GROUP_CREATE, Message.MessageType.IM_GROUP_SUBSCRIBE_SEND);
        // The group id is created by the first update and read back, because every later update
        // must name it.
        String group = row("select groupid from group_table")[0];
        dispatcher.sendGroupUpdate(group, "Crew", group, "", Message.MessageStatus.IM_GROUP_UPDATE_SUBJECT_CHANGE, Message.MessageType.IM_GROUP_UPDATE_SEND);
        dispatcher.sendGroupUpdate(group, "", group, "5003", Message.MessageStatus.IM_GROUP_UPDATE_ADD, Message.MessageType.IM_GROUP_UPDATE_SEND);
        dispatcher.sendGroupUpdate(group, "", group, "5002", Message.MessageStatus.IM_GROUP_UPDATE_REMOVE, Message.MessageType.IM_GROUP_UPDATE_SEND);
        // After the rename, the addition of 5003 and the removal of 5002, the first group row is
        // expected to read Crew, 5003 and member 1.
        assertEquals("Crew,5003,1", String.join(",", row("select groupname, number, member from group_table")));
        // Removing our own number 5001 counts as leaving, which drops member to 0.
        dispatcher.sendGroupUpdate(group, "", group, "5001", Message.MessageStatus.IM_GROUP_UPDATE_REMOVE, Message.MessageType.IM_GROUP_UPDATE_SEND);
        assertEquals("0", row("select member from group_table")[0]);
        // The subquery orders by rowid so group_concat joins the system lines in the order they
        // were written, one per update.
        assertEquals("5001 created the group|5001 changed the group name to Crew|5001 added 5003|5001 removed 5002|5001 left the group",
                row("select group_concat(messagecontent, '|') from (select messagecontent from group_messages order by rowid)")[0]);
    }
}
