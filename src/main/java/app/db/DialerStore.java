/*
 * Stores the dialer's local SQLite data and hands it out as cursors, flags and id arrays. That
 * data covers the call, SMS, top-up, mobile-money and notification logs, subscriber presence rows,
 * one-to-one and group messages, and group records. getInstance builds the single shared instance:
 * it stores the application context, creates a DatabaseHelper on "mobiledialer.db" and marks every
 * subscriber offline before publishing the instance. The other methods rely on context and
 * databaseHelper being set, so callers must go through getInstance first. Most reads and writes
 * use databaseHelper's shared connection, but some open "mobiledialer.db" directly and close it
 * when done. After a write succeeds, the method announces it on one of the content URIs below so
 * observers can reload.
 */
package app.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.mxtone.m87282.R;
import com.elvalio.itelmobiledialer.util.AppUtil;

import java.util.Arrays;
import java.util.List;

import logging.Logger;

public final class DialerStore {

    /**
     * These URIs are built from the account_type string resource when the class loads. In this
     * class they serve only as notifyChange keys: each method fires the URI that matches the table
     * it changed. Group-table changes are announced on messagesUri as well.
     */
    public static final Uri callLogUri = Uri.parse("sqlite://" + AppUtil.getString(R.string.account_type) + "/log");
    public static final Uri smsLogUri = Uri.parse("sqlite://" + AppUtil.getString(R.string.account_type) + "/sms_log");
    public static final Uri subscriberUri = Uri.parse("sqlite://" + AppUtil.getString(R.string.account_type) + "/subscriber");
    public static final Uri messagesUri = Uri.parse("sqlite://" + AppUtil.getString(R.string.account_type) + "/messages");
    public static final Uri topupLogUri = Uri.parse("sqlite://" + AppUtil.getString(R.string.account_type) + "/topuplog");
    public static final Uri mobileMoneyLogUri = Uri.parse("sqlite://" + AppUtil.getString(R.string.account_type) + "/mobilemoneylog");
    public static final Uri notificationLogUri = Uri.parse("sqlite://" + AppUtil.getString(R.string.account_type) + "/notificationlog");

    /**
     * The application context set by getInstance. It is used for contact lookups, for opening the
     * database file directly and for the content resolver.
     */
    public Context context;
    /**
     * Shared helper whose connection stays open, so cursors taken from it are not tied to a close
     * in this class. Callers must close the cursors they receive.
     */
    public DatabaseHelper databaseHelper;
    /**
     * Holds the single instance; it is null until the first call to getInstance.
     */
    public static DialerStore instance = null;
    /**
     * Leaves both fields null; only getInstance fills them before the object is used.
     */
    public DialerStore() {
    }

    /**
     * Returns one row per number, because "number" is passed as the group-by column. The groups
     * are ordered newest date first and capped at limit, which is sent as a string (20 becomes
     * "20"). The database file is opened directly and closed before the cursor is returned.
     */
    public final Cursor getSmsLogs(int limit) {
        Cursor cursor;
        SQLiteDatabase database = null;
        try {
            try {
                database = this.context.openOrCreateDatabase("mobiledialer.db", 0, null);
                cursor = database.query("sms_log", new String[]{"_id", "number", "date", "type", "content"}, null, null, "number", null, "date desc", "" + limit);
                if (cursor != null) {
                    // runs the query before the database is closed
                    cursor.getCount();
                }

                if (database != null) {
                    database.close();
                }
                return cursor;
            } catch (Exception e) {
                e.printStackTrace();
                if (database != null) {
                    database.close();
                }
                return null;
            }
        } catch (Throwable throwable) {
            if (database != null) {
                database.close();
            }
            throw throwable;
        }
    }

    /**
     * Sorts by presence state ascending, so available (0) comes first and offline (4) last, as
     * listed for updatePresence. Within a state, names are sorted case-insensitively. The caller
     * owns and must close the cursor, as refreshSubscriberNames and deleteSubscriber do.
     */
    public final Cursor getSubscribers() {
        Cursor cursor;
        try {
            cursor = this.databaseHelper.getReadableDatabase().rawQuery("SELECT _id,  number, name, lookup_key,  presencestate, presencenote, subscriberimagehash from subscriber ORDER BY presencestate ASC, name COLLATE NOCASE ASC", null);
        } catch (Exception e) {
            e.printStackTrace();
            cursor = null;
        }
        // getCount makes SQLite run the query now rather than on the caller's first move. An
        // exception thrown here is outside the try.
        if (cursor != null) {
            cursor.getCount();
        }
        return cursor;
    }

    /**
     * Returns every top-up row, newest first, with no limit. It uses the writable connection,
     * which is the same shared helper.
     */
    public final Cursor getTopupLogs() {
        Cursor cursor;
        try {
            cursor = this.databaseHelper.getWritableDatabase().query("topuplog", new String[]{"_id", "topupid", "number", "amount", "status", "date"}, null, null, null, null, "date desc");
        } catch (Exception e) {
            e.printStackTrace();
            cursor = null;
        }
        if (cursor != null) {
            cursor.getCount();
        }
        return cursor;
    }

    /**
     * Returns every column (null projection), newest first, capped at limit rows.
     */
    public final Cursor getCallLogs(int limit) {
        Cursor cursor;
        try {
            // Types: 0 outgoing, 1 incoming, 2 missed, 3 outgoing call-through.
            // "type != 3" leaves out the rows getCallThroughLogs returns. getAllCallLogs returns
            // every type.
            cursor = this.databaseHelper.getReadableDatabase().query("log", null, "type != 3", null, null, null, "date desc", "" + limit);
        } catch (Exception e) {
            e.printStackTrace();
            cursor = null;
        }
        if (cursor != null) {
            cursor.getCount();
        }
        return cursor;
    }

    /** A contact's presence from the switch (presencestate 0 available, 1 away, 2 busy, 4 offline) in its subscriber row. */
    public final void updatePresence(String number, int state, String note) {
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put("presencestate", state);
            contentValues.put("presencenote", note);
            SQLiteDatabase database = this.databaseHelper.getWritableDatabase();
            // update returns the number of rows changed. A result of 0 means this number has no
            // subscriber row yet, so a new row is built from the phone's contact data and
            // inserted. The presence values are already in contentValues.
            if (database.update("subscriber", contentValues, "number = ?", new String[]{number}) == 0) {
                contentValues.put("number", number);
                // The row's _id comes from the contact id for the number, the same value
                // refreshSubscriberNames writes later.
                contentValues.put("_id", AppUtil.getContactId(this.context, number));
                String name = AppUtil.getContactName(this.context, number);
                // A number with no contact name is stored with an empty name rather than null,
                // matching refreshSubscriberNames.
                contentValues.put("name", name == null ? "" : name);
                contentValues.put("lookup_key", AppUtil.getLookupKey(this.context, number));
                database.insert("subscriber", null, contentValues);
            }
            // Fires after either the update or the insert. An exception in either one skips the
            // notification.
            this.context.getContentResolver().notifyChange(subscriberUri, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Refreshes names and ids from contacts first, then sets presencestate 4 (offline) on every
     * row, using "1=1" as a match-all filter. The number of rows changed is logged. getInstance
     * calls this, so presence starts offline until updatePresence reports otherwise.
     */
    public final void resetPresence() {
        Logger.log(new Object[0]);
        try {
            refreshSubscriberNames();
            ContentValues contentValues = new ContentValues();
            contentValues.put("presencestate", 4);
            Logger.log(new Object[]{Integer.valueOf(this.databaseHelper.getWritableDatabase().update("subscriber", contentValues, "1=1", null))});
            this.context.getContentResolver().notifyChange(subscriberUri, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the number column on the group's group_table rows; groupid is rewritten with its own
     * value. The connection is opened directly and closed in finally.
     */
    public final void updateGroupNumber(String groupId, String number) {
        Context context = this.context;
        SQLiteDatabase database = null;
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put("groupid", groupId);
            contentValues.put("number", number);
            database = context.openOrCreateDatabase("mobiledialer.db", 0, null);
            database.update("group_table", contentValues, "groupid = ?", new String[]{groupId});
            context.getContentResolver().notifyChange(messagesUri, null);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (database != null) {
                database.close();
            }
        }
    }

    /**
     * The filter is built by string concatenation from the int, so 17 gives "transactionid=17".
     * The transactionid column is rewritten with the same value.
     */
    public final void updateMobileMoneyStatus(int transactionid, int status) {
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put("transactionid", transactionid);
            contentValues.put("status", status);
            this.databaseHelper.getWritableDatabase().update("mobilemoneylog", contentValues, "transactionid=" + transactionid, null);
            this.context.getContentResolver().notifyChange(mobileMoneyLogUri, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets member to 0 on the group's rows but keeps the rows. insertGroup writes 1 to this column
     * and getGroupMemberCount reads it back.
     */
    public final void clearGroupMembers(String groupId) {
        Context context = this.context;
        SQLiteDatabase database = null;
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put("groupid", groupId);
            contentValues.put("member", 0);
            database = context.openOrCreateDatabase("mobiledialer.db", 0, null);
            database.update("group_table", contentValues, "groupid = ?", new String[]{groupId});
            context.getContentResolver().notifyChange(messagesUri, null);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (database != null) {
                database.close();
            }
        }
    }

    /**
     * Returns true when at least one group_table row has this groupid. A failed query returns
     * false. The cursor is closed in finally.
     */
    public final boolean hasGroup(String groupId) {
        Cursor cursor = null;
        boolean exists = false;
        try {
            cursor = this.databaseHelper.getWritableDatabase().query("group_table", new String[]{"groupid"}, "groupid = ?", new String[]{groupId}, null, null, null);
            if (cursor.getCount() > 0) {
                exists = true;
            }
            return exists;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public final boolean hasMessage(MessageRecord message) {
        Cursor cursor = null;
        boolean exists = false;
        try {
            // Message text is stored in messagecontent from MessageRecord.text, so the lookup uses
            // text. A message with a groupId is looked up in group_messages, where
            // insertGroupMessage writes it. A null in any of the three fields makes the binding
            // throw; the catch then returns false, so the insert methods go ahead.
            cursor = this.databaseHelper.getWritableDatabase().query(message.groupId == null ? "messages" : "group_messages", new String[]{"_id"}, "callerid = ? and number = ? and messagecontent = ?", new String[]{message.callerId, message.number, message.text}, null, null, null);
            if (cursor.getCount() > 0) {
                exists = true;
            }
            return exists;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Returns true when a subscriber row exists for the exact number string. A failure returns
     * false.
     */
    public final boolean hasSubscriber(String number) {
        Cursor cursor = null;
        boolean exists = false;
        try {
            cursor = this.databaseHelper.getWritableDatabase().query("subscriber", new String[]{"_id"}, "number = ?", new String[]{number}, null, null, null);
            if (cursor.getCount() > 0) {
                exists = true;
            }
            return exists;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Returns the member column of the first matching row, not a count of rows. It is 1 after
     * insertGroup, 0 after clearGroupMembers, and 0 when the group has no row or the query fails.
     */
    public final int getGroupMemberCount(String groupId) {
        Cursor cursor;
        try {
            cursor = this.databaseHelper.getReadableDatabase().rawQuery("SELECT member FROM group_table where groupid = ?", new String[]{groupId});
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
        int count = cursor != null ? cursor.getCount() : 0;
        cursor.moveToFirst();
        if (count == 0) {
            return 0;
        }
        return cursor.getInt(0);
    }

    /**
     * Walks every subscriber row from getSubscribers and rewrites _id, name and lookup_key from
     * the phone's contacts, matched on number. Both the subscriber and messages URIs are notified
     * for each row.
     */
    public final void refreshSubscriberNames() {
        Context context = this.context;
        Cursor subscribers = getSubscribers();
        if (subscribers != null && subscribers.moveToFirst()) {
            do {
                String number = subscribers.getString(subscribers.getColumnIndex("number"));
                String name = subscribers.getString(subscribers.getColumnIndex("name"));
                String contactName = AppUtil.getContactName(context, number);
                if (name != null) {
                    name.equalsIgnoreCase(contactName);
                }
                try {
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("_id", AppUtil.getContactId(context, number));
                    String displayName = AppUtil.getContactName(context, number);
                    if (displayName == null) {
                        displayName = "";
                    }
                    contentValues.put("name", displayName);
                    contentValues.put("lookup_key", AppUtil.getLookupKey(context, number));
                    this.databaseHelper.getWritableDatabase().update("subscriber", contentValues, "number = ?", new String[]{number});
                    context.getContentResolver().notifyChange(DialerStore.subscriberUri, null);
                    context.getContentResolver().notifyChange(messagesUri, null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } while (subscribers.moveToNext());
        }
        // Closes the cursor this method got from getSubscribers once all rows are done.
        if (subscribers != null) {
            subscribers.close();
        }
    }

    /**
     * Maps CallRecord fields onto log columns: timestamp goes to date and minIntervalSeconds to
     * mininsec. The type values follow the list in getCallLogs.
     */
    public final void insertCallLog(CallRecord callLog) {
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put("number", callLog.number);
            contentValues.put("type", callLog.type);
            contentValues.put("date", callLog.timestamp);
            contentValues.put("duration", callLog.duration);
            contentValues.put("mininsec", callLog.minIntervalSeconds);
            this.databaseHelper.getWritableDatabase().insert("log", null, contentValues);
            this.context.getContentResolver().notifyChange(DialerStore.callLogUri, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** A notification from the switch, for the notifications inbox. */
    public final void insertNotification(String number, String messageContent, long date) {
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put("number", number);
            contentValues.put("messagecontent", messageContent);
            contentValues.put("date", date);
            // Rows go into the notification table and are announced on notificationLogUri.
            this.databaseHelper.getWritableDatabase().insert("notification", null, contentValues);
            this.context.getContentResolver().notifyChange(DialerStore.notificationLogUri, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void insertGroup(int creator, String groupid, String groupName, String number) {
        // An empty name is stored as "Group".
        if (groupName.length() == 0) {
            groupName = "Group";
        }
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put("number", number);
            contentValues.put("groupid", groupid);
            contentValues.put("groupname", groupName);
            contentValues.put("creator", creator);
            contentValues.put("member", 1);
            // replace inserts the row; if it breaks a unique constraint, SQLite removes the
            // conflicting row first. member is set to 1, which getGroupMemberCount then returns.
            this.databaseHelper.getWritableDatabase().replace("group_table", null, contentValues);
            this.context.getContentResolver().notifyChange(messagesUri, null);
            Logger.log(new Object[]{groupName});
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public final void insertGroupMessage(MessageRecord messageRecord) {
        Context context = this.context;
        // Skips the insert when hasMessage finds a group_messages row with the same callerid,
        // number and text.
        if (!hasMessage(messageRecord)) {
            try {
                ContentValues contentValues = new ContentValues();
                contentValues.put("number", messageRecord.number);
                contentValues.put("date", messageRecord.date);
                contentValues.put("notification", messageRecord.notification);
                contentValues.put("messagecontent", messageRecord.text);
                // The same columns as in insertMessage.
                contentValues.put("messagetype", messageRecord.messageType);
                contentValues.put("groupid", messageRecord.groupId);
                contentValues.put("callerid", messageRecord.callerId);
                contentValues.put("deliverystatus", messageRecord.deliveryStatus);
                // received records when this device stored the row, separate from the message's
                // own date.
                contentValues.put("received", System.currentTimeMillis());
                Logger.logRowId(new Object[]{this.databaseHelper.getWritableDatabase().replace("group_messages", null, contentValues)});
                context.getContentResolver().notifyChange(DialerStore.messagesUri, null);
                context.getContentResolver().notifyChange(DialerStore.subscriberUri, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    public final void insertMessage(MessageRecord messageRecord) {
        Context context = this.context;
        // Same duplicate check as in insertGroupMessage, but against the messages table because
        // groupId is null here.
        if (!hasMessage(messageRecord)) {
            try {
                ContentValues contentValues = new ContentValues();
                contentValues.put("number", messageRecord.number);
                contentValues.put("date", messageRecord.date);
                contentValues.put("notification", messageRecord.notification);
                contentValues.put("messagecontent", messageRecord.text);
                contentValues.put("messagetype", messageRecord.messageType);
                contentValues.put("callerid", messageRecord.callerId);
                contentValues.put("deliverystatus", messageRecord.deliveryStatus);
                contentValues.put("received", System.currentTimeMillis());
                Logger.logRowId(new Object[]{this.databaseHelper.getWritableDatabase().replace("messages", null, contentValues)});
                context.getContentResolver().notifyChange(DialerStore.messagesUri, null);
                context.getContentResolver().notifyChange(DialerStore.subscriberUri, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /** The delivery state (200 delivered, 404 failed) of the message sent under callerId. */
    public final void updateMessageStatus(String callerId, int status) {
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put("deliverystatus", status);
            SQLiteDatabase database = this.databaseHelper.getWritableDatabase();
            // Both tables are updated because a callerId may belong to either a one-to-one or a
            // group message. The table that lacks it changes 0 rows.
            database.update("messages", contentValues, "callerid = ?", new String[]{callerId});
            database.update("group_messages", contentValues, "callerid = ?", new String[]{callerId});
            this.context.getContentResolver().notifyChange(DialerStore.messagesUri, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies SmsLogRecord fields into sms_log and announces the change on smsLogUri.
     */
    public final void insertSmsLog(SmsLogRecord smsLog) {
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put("number", smsLog.number);
            contentValues.put("date", smsLog.date);
            contentValues.put("type", smsLog.type);
            contentValues.put("content", smsLog.content);
            this.databaseHelper.getWritableDatabase().insert("sms_log", null, contentValues);
            this.context.getContentResolver().notifyChange(smsLogUri, null);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Builds a group message from "system" with notification 1 and the current time, and stores it
     * through insertGroupMessage. Fields not set here keep their MessageRecord defaults.
     */
    public final void logSystemMessage(String callerId, String groupId, String content) {
        MessageRecord message = new MessageRecord();
        message.number = "system";
        message.groupId = groupId;
        message.messageType = 2;
        message.date = System.currentTimeMillis();
        message.text = content;
        message.callerId = callerId;
        message.notification = 1;
        // Going through insertGroupMessage means the duplicate check applies: the same callerId
        // and content twice in one group is stored once.
        insertGroupMessage(message);
    }

    /**
     * Deletes every sms_log row on a directly opened connection, then notifies observers.
     */
    public final void clearSmsLog() {
        Context context = this.context;
        SQLiteDatabase database = null;
        try {
            database = context.openOrCreateDatabase("mobiledialer.db", 0, null);
            database.execSQL("delete from sms_log");
            context.getContentResolver().notifyChange(smsLogUri, null);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (database != null) {
                database.close();
            }
        }
    }

    /**
     * ids is a comma-separated list, so "4,9,12" runs three deletes, one per id. An empty string
     * splits into one empty id that matches no row.
     */
    public final void deleteCallLogs(String ids) {
        Context context = this.context;
        List idList = Arrays.asList(ids.split(","));
        SQLiteDatabase database = null;
        try {
            database = context.openOrCreateDatabase("mobiledialer.db", 0, null);
            for (int index = 0; index < idList.size(); index++) {
                database.delete("log", "_id = ?", new String[]{(String) idList.get(index)});
            }
            context.getContentResolver().notifyChange(DialerStore.callLogUri, null);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (database != null) {
                database.close();
            }
        }
    }

    /**
     * Works like deleteCallLogs, but deletes every sms_log row for each comma-separated number,
     * for example "111,222".
     */
    public final void deleteSmsLogsByNumber(String numbers) {
        Context context = this.context;
        List numberList = Arrays.asList(numbers.split(","));
        SQLiteDatabase database = null;
        try {
            database = context.openOrCreateDatabase("mobiledialer.db", 0, null);
            for (int index = 0; index < numberList.size(); index++) {
                database.delete("sms_log", "number = ?", new String[]{(String) numberList.get(index)});
            }
            context.getContentResolver().notifyChange(smsLogUri, null);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (database != null) {
                database.close();
            }
        }
    }

    public final void deleteSubscriber(String number) {
        try {
            SQLiteDatabase writableDatabase = this.databaseHelper.getWritableDatabase();
            // Subscribers are queried and the cursor closed both before and after the delete; only
            // the delete changes data. If getSubscribers returns null, the exception lands in the
            // catch and skips the notification.
            getSubscribers().close();
            writableDatabase.delete("subscriber", "number = ?", new String[]{number});
            getSubscribers().close();
            this.context.getContentResolver().notifyChange(DialerStore.subscriberUri, null);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Deletes all call-log rows except call-through rows (type 3), which getCallThroughLogs still
     * returns afterwards.
     */
    public final void clearCallLog() {
        Context context = this.context;
        SQLiteDatabase database = null;
        try {
            database = context.openOrCreateDatabase("mobiledialer.db", 0, null);
            database.delete("log", "type != '3'", null);
            context.getContentResolver().notifyChange(DialerStore.callLogUri, null);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (database != null) {
                database.close();
            }
        }
    }

    /**
     * "1=1" matches every row, so all call types are returned, newest first and capped at limit.
     */
    public final Cursor getAllCallLogs(int limit) {
        Cursor cursor;
        try {
            cursor = this.databaseHelper.getReadableDatabase().query("log", null, "1=1", null, null, null, "date desc", "" + limit);
        } catch (Exception e) {
            e.printStackTrace();
            cursor = null;
        }
        if (cursor != null) {
            cursor.getCount();
        }
        return cursor;
    }

    /**
     * Returns only call-through rows (type 3) with six named columns, newest first.
     */
    public final Cursor getCallThroughLogs(int limit) {
        Cursor cursor;
        try {
            cursor = this.databaseHelper.getReadableDatabase().query("log", new String[]{"_id", "number", "type", "date", "duration", "mininsec"}, "type = 3", null, null, null, "date desc", "" + limit);
        } catch (Exception e) {
            e.printStackTrace();
            cursor = null;
        }
        if (cursor != null) {
            cursor.getCount();
        }
        return cursor;
    }

    /**
     * The group's numbers are kept in the first row's number column, joined with ';'. So "111;222"
     * gives {"111","222"}. The method returns null when no row exists or the query fails.
     */
    public final String[] getGroupNumbers(String groupId) {
        Cursor cursor;
        try {
            cursor = this.databaseHelper.getReadableDatabase().rawQuery("SELECT number FROM group_table where groupid = ?", new String[]{groupId});
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            return cursor.getString(0).split(";");
        }
        return null;
    }

    /**
     * Returns only missed calls (type 2), newest first, capped at limit.
     */
    public final Cursor getMissedCallLogs(int limit) {
        Cursor cursor;
        try {
            cursor = this.databaseHelper.getReadableDatabase().query("log", null, "type = 2", null, null, null, "date desc", "" + limit);
        } catch (Exception e) {
            e.printStackTrace();
            cursor = null;
        }
        if (cursor != null) {
            cursor.getCount();
        }
        return cursor;
    }

    /**
     * Returns every mobile-money row, newest first, with no limit.
     */
    public final Cursor getMobileMoneyLogs() {
        Cursor cursor;
        try {
            cursor = this.databaseHelper.getWritableDatabase().query("mobilemoneylog", new String[]{"_id", "transactionid", "number", "amount", "status", "date"}, null, null, null, null, "date desc");
        } catch (Exception e) {
            e.printStackTrace();
            cursor = null;
        }
        if (cursor != null) {
            cursor.getCount();
        }
        return cursor;
    }

    /**
     * Sizes the array to the row count and fills it in cursor order. With 3 matching rows, ids[0]
     * to ids[2] are set. No match gives a zero-length array, while a failure before sizing returns
     * null.
     */
    public final String[] getPendingTransactionIds() {
        String[] ids = null;
        Cursor cursor = null;
        try {
            cursor = this.databaseHelper.getReadableDatabase().rawQuery("SELECT transactionid from mobilemoneylog WHERE status=2 or status=3 or status=5", null);
            ids = new String[cursor.getCount()];
            if (cursor.moveToFirst()) {
                int index = 0;
                while (true) {
                    int nextIndex = index + 1;
                    ids[index] = cursor.getString(0);
                    if (!cursor.moveToNext()) {
                        break;
                    }
                    index = nextIndex;
                }
            }
            return ids;
        } catch (Exception e) {
            e.printStackTrace();
            return ids;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Same fill pattern as getPendingTransactionIds, but on topuplog with status 2 or 3.
     */
    public final String[] getPendingTopupIds() {
        String[] ids = null;
        Cursor cursor = null;
        try {
            cursor = this.databaseHelper.getReadableDatabase().rawQuery("SELECT topupid from topuplog WHERE status=2 or status=3", null);
            ids = new String[cursor.getCount()];
            if (cursor.moveToFirst()) {
                int index = 0;
                while (true) {
                    int nextIndex = index + 1;
                    ids[index] = cursor.getString(0);
                    if (!cursor.moveToNext()) {
                        break;
                    }
                    index = nextIndex;
                }
            }
            return ids;
        } catch (Exception e) {
            e.printStackTrace();
            return ids;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Returns one number's SMS rows oldest first, opening and closing the database file directly
     * like getSmsLogs.
     */
    public final Cursor getSmsLogsByNumber(String number) {
        Cursor cursor;
        SQLiteDatabase database = null;
        try {
            try {
                database = this.context.openOrCreateDatabase("mobiledialer.db", 0, null);
                cursor = database.query("sms_log", new String[]{"_id", "number", "date", "type", "content"}, "number=?", new String[]{number}, null, null, "date asc");
                if (cursor != null) {
                    // runs the query before the database is closed
                    cursor.getCount();
                }

                if (database != null) {
                    database.close();
                }
                return cursor;
            } catch (Exception e) {
                e.printStackTrace();
                if (database != null) {
                    database.close();
                }
                return null;
            }
        } catch (Throwable throwable) {
            if (database != null) {
                database.close();
            }
            throw throwable;
        }
    }

    /**
     * Stamps the row with the current time and stores amount as the given string.
     */
    public final void insertTopupLog(int topupid, String number, String amount, int status) {
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put("topupid", topupid);
            contentValues.put("number", number);
            contentValues.put("amount", amount);
            contentValues.put("status", status);
            contentValues.put("date", System.currentTimeMillis());
            this.databaseHelper.getWritableDatabase().insert("topuplog", null, contentValues);
            this.context.getContentResolver().notifyChange(topupLogUri, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates the instance on first call. Later calls ignore their context and return the stored
     * instance.
     */
    public static DialerStore getInstance(Context context) {
        if (instance == null) {
            DialerStore dialerStore = new DialerStore();
            // The application context is kept so the instance does not hold on to the caller's
            // component.
            dialerStore.context = context.getApplicationContext();
            // The database name and version 6 go to DatabaseHelper, and schemaVersion is set to
            // the same 6.
            dialerStore.databaseHelper = new DatabaseHelper(dialerStore.context, "mobiledialer.db", null, 6);
            dialerStore.databaseHelper.schemaVersion = 6;
            // resetPresence runs on the new object before it is published, using the fields set
            // just above, so subscribers start offline.
            dialerStore.resetPresence();
            instance = dialerStore;
        }

        return instance;
    }
}
