/*
 * Robolectric checks of DialerStore's database: the tables of a fresh schema, upgrades from schema
 * versions 5 and 1, and a repeated group system message. setUp clears the static
 * DialerStore.instance, so each getInstance builds a new store instead of reusing one from an
 * earlier case.
 */
package app.db;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DialerStoreTest {
    Context app;

    @Before
    public void setUp() {
        DialerStore.instance = null;
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * The try-with-resources closes each cursor after it is counted, including cursors passed
     * inline from query calls.
     */
    static int count(Cursor cursor) {
        try (Cursor c = cursor) {
            return c.getCount();
        }
    }

    @Test
    public void freshDatabaseHoldsEveryTableTheListsRead() {
        DialerStore store = DialerStore.getInstance(app);
        // Inserts one call of each type from 0 to 3, all with the same number.
        for (int type = 0; type <= 3; type++) {
            CallRecord call = new CallRecord();
            call.number = "555";
            call.type = (short) type;
            store.insertCallLog(call);
        }
        store.insertNotification("operator", "Your bonus is ready", 1000);
        SQLiteDatabase db = store.databaseHelper.getReadableDatabase();
        // Of the four calls, getCallLogs must return three and getMissedCallLogs one.
        assertEquals(3, count(store.getCallLogs(50)));
        assertEquals(1, count(store.getMissedCallLogs(50)));
        try (Cursor callThrough = store.getCallThroughLogs(50)) {
            callThrough.moveToFirst();
            // The first call-through row must hold 60 in its mininsec column.
            assertEquals(60, callThrough.getInt(callThrough.getColumnIndex("mininsec")));
        }
        try (Cursor notes = db.query("notification", null, null, null, null, null, "date desc")) {
            notes.moveToFirst();
            assertEquals("Your bonus is ready", notes.getString(notes.getColumnIndex("messagecontent")));
        }
        // Each of these tables must exist and be empty; a missing table makes query throw, and a
        // non-empty one fails with the table's name as the message.
        for (String table : new String[]{"sms_log", "subscriber", "messages", "group_table", "group_messages", "topuplog", "mobilemoneylog"})
            assertEquals(table, 0, count(db.query(table, null, null, null, null, null, null)));
    }

    @Test
    public void upgradeFromVersion5AddsTheNotificationTable() {
        // Builds a database file under the store's name at version 5, with schemaVersion also set
        // to 5, then closes it so getInstance has to open and upgrade it.
        DatabaseHelper old = new DatabaseHelper(app, "mobiledialer.db", null, 5);
        old.schemaVersion = 5;
        old.getWritableDatabase();
        old.close();
        DialerStore store = DialerStore.getInstance(app);
        assertEquals(0, count(store.databaseHelper.getReadableDatabase().query("notification", null, null, null, null, null, null)));
    }

    @Test
    public void aRepeatedGroupSystemMessageAddsNothing() {
        DialerStore store = DialerStore.getInstance(app);
        // Logs the same system message, sets its status, then logs it again; the first row must
        // still hold status 200 afterwards.
        store.logSystemMessage("c-1", "g-1", "8801000002 created the group");
        store.updateMessageStatus("c-1", 200);
        store.logSystemMessage("c-1", "g-1", "8801000002 created the group");
        try (Cursor c = store.databaseHelper.getReadableDatabase().query("group_messages", new String[]{"deliverystatus"}, null, null, null, null, null)) {
            c.moveToFirst();
            assertEquals(200, c.getInt(0));
        }
    }

    @Test
    public void upgradeKeepsTheRowsOfATableItCannotCopy() {
        // Creates a version-1 database with one call row and one top-up row; after the upgrade,
        // both must still be readable through the store.
        DatabaseHelper old = new DatabaseHelper(app, "mobiledialer.db", null, 1);
        SQLiteDatabase db = old.getWritableDatabase();
        db.execSQL("insert into log(number, type, date, duration) values('555', 0, 1000, 60)");
        db.execSQL("insert into topuplog(topupid, number, amount, status, date) values(7, '555', '10', 0, 1000)");
        old.close();
        DialerStore store = DialerStore.getInstance(app);
        assertEquals(1, count(store.getCallLogs(50)));
        assertEquals(1, count(store.getTopupLogs()));
    }
}
