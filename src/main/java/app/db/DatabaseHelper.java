/*
 * Creates and migrates the app's SQLite schema. onCreate makes nine tables in their current layout
 * and, while the stored version is still 0, replays onUpgrade from 0 to schemaVersion. onUpgrade
 * runs numbered steps in order, each made of raw SQL, addColumn or the two rebuild helpers. A
 * rebuild renames the live table to a _temp copy, creates the new layout under the old name,
 * copies rows by column name and drops the copy; if the create or copy fails, the old table is put
 * back. Many SQL errors are logged and swallowed so that later statements still run, but step 4
 * has no guard.
 */
package app.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import androidx.appcompat.widget.AppHelpers;

import java.util.ArrayList;

import logging.Logger;

public final class DatabaseHelper extends SQLiteOpenHelper {
    /**
     * Target version for the upgrade that onCreate runs. The constructor does not set it, so if it
     * stays at 0 that upgrade runs no step.
     */
    public int schemaVersion;

    /**
     * version goes only to SQLiteOpenHelper, which compares it with the stored version to decide
     * whether onCreate or onUpgrade is called.
     */
    public DatabaseHelper(Context context, String dbName, SQLiteDatabase.CursorFactory cursorFactory, int version) {
        super(context, dbName, cursorFactory, version);
    }

    /**
     * The statement is plain concatenation, so defaultValue is raw SQL and text defaults need
     * their own quotes, as step 3 gives subscriber.name. For example, ("sms_log", "type", "integer
     * not null", "0") gives ALTER TABLE sms_log ADD COLUMN type integer not null DEFAULT 0;. A
     * SQLiteException, such as the one for an existing column, is logged and printed but not
     * thrown, so the calling step carries on.
     */
    public static void addColumn(SQLiteDatabase db, String tableName, String columnName, String columnType, String defaultValue) {
        try {
            db.execSQL("ALTER TABLE " + tableName + " ADD COLUMN " + columnName + " " + columnType + " DEFAULT " + defaultValue + ";");
        } catch (SQLiteException e) {
            Logger.e(new Object[0]);
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds a table to the given layout: it renames the table to tableName_temp, creates it
     * again and copies the listed columns by name. names and types are parallel lists of equal
     * length, and entry i of each describes one column, in order. Every name must also exist in
     * the old table, because the same list drives both the INSERT and the SELECT; where one does
     * not, the table keeps its old layout and rows.
     */
    public static void recreateTable(SQLiteDatabase database, String tableName, ArrayList names, ArrayList types) {
        String tempTable = tableName.concat("_temp");
        String colDefs = "";
        String colNames = "";
        // colDefs joins "name type" pairs with "," for CREATE TABLE, and colNames joins the names
        // with ", " for both sides of the copy. For names [_id, number] and types [integer, text
        // not null] they become "_id integer,number text not null" and "_id, number".
        for (int index = 0; index < names.size(); ++index) {
            if (index != 0) {
                colDefs = AppHelpers.concat(colDefs, ",");
                colNames = AppHelpers.concat(colNames, ", ");
            }
            colDefs = AppHelpers.builder(colDefs).append((String) names.get(index)).append(" ").append((String) types.get(index)).toString();
            colNames = AppHelpers.builder(colNames).append((String) names.get(index)).toString();
        }
        // A SQLiteException from the rename, create or copy is logged and not rethrown. After a
        // failed create or copy the new table goes and the old one gets its name back, rows and
        // all. The temp table drop below is attempted either way.
        boolean renamed = false;
        try {
            try {
                String renameSql = "ALTER TABLE " + tableName + " RENAME TO " + tempTable + ";";
                Logger.i(new Object[]{renameSql});
                database.execSQL(renameSql);
                // This is set only after the rename succeeds. So a failed rename never reaches the
                // restore, which drops tableName and would then remove the only copy of the data.
                renamed = true;
                String ctSql = "CREATE TABLE IF NOT EXISTS " + tableName + " (" + colDefs + ");";
                Logger.i(new Object[]{ctSql});
                database.execSQL(ctSql);
                // Rows are matched by column name, not position, so columns may be reordered. A
                // column left out of names is dropped along with its data.
                String copySql = "INSERT INTO " + tableName + "(" + colNames + ") SELECT " + colNames + " FROM " + tempTable + ";";
                Logger.i(new Object[]{copySql});
                database.execSQL(copySql);
            } catch (SQLiteException e) {
                Logger.e(new Object[0]);
                // The half-built table is dropped and the renamed original gets its name back, so
                // callers see the old layout and rows.
                if (renamed) {
                    database.execSQL("DROP TABLE IF EXISTS " + tableName + ";");
                    database.execSQL("ALTER TABLE " + tempTable + " RENAME TO " + tableName + ";");
                }
            }
            try {
                // After a successful copy, this removes the old rows. After a restore, tempTable
                // no longer exists, so this DROP fails and is only logged.
                database.execSQL("DROP TABLE " + tempTable + ";");
            } catch (Exception e) {
                Logger.e(new Object[0]);
            }
        } catch (Throwable th) {
            // Any other throwable from the steps above, including a SQLiteException raised during
            // the restore, still gets this drop attempt before it is rethrown.
            try {
                database.execSQL("DROP TABLE " + tempTable + ";");
            } catch (Exception e) {
                Logger.e(new Object[0]);
            }
            throw th;
        }
    }


    /**
     * Same rebuild as recreateTable, except that the column at index replaceAt is created as date
     * with its listed type and filled from its old name. For topuplog with replaceAt 5 (time), the
     * copy is INSERT INTO topuplog(_id, topupid, number, amount, status, date) SELECT _id,
     * topupid, number, amount, status, time FROM topuplog_temp. An index outside the list renames
     * nothing.
     */
    public static void recreateTableReplacingColumn(SQLiteDatabase database, String tableName,
                                                     ArrayList names, ArrayList types, int replaceAt) {
        String tempTable = tableName.concat("_temp");
        String colDefs = "";
        String colNames = "";
        String selectCols = "";
        // colDefs and colNames carry the new name date at replaceAt, while selectCols keeps every
        // old name. So the SELECT reads the old column and the INSERT writes it as date.
        for (int i = 0; i < names.size(); ++i) {
            if (i != 0) {
                colDefs = AppHelpers.concat(colDefs, ",");
                colNames = AppHelpers.concat(colNames, ", ");
                selectCols = AppHelpers.concat(selectCols, ", ");
            }
            // The column at replaceAt becomes "date" and is filled from its old name.
            if (i == replaceAt) {
                colDefs = AppHelpers.builder(colDefs, "date ").append((String) types.get(i)).toString();
                colNames = AppHelpers.concat(colNames, "date");
                selectCols = AppHelpers.builder(selectCols).append((String) names.get(i)).toString();
            } else {
                colDefs = AppHelpers.builder(colDefs).append((String) names.get(i)).append(" ").append((String) types.get(i)).toString();
                colNames = AppHelpers.builder(colNames).append((String) names.get(i)).toString();
                selectCols = AppHelpers.builder(selectCols).append((String) names.get(i)).toString();
            }
        }
        // Errors follow the same rules as in recreateTable. A SQLiteException from the three steps
        // is logged, a failed create or copy puts the old table back, the drop is always tried,
        // and other throwables are rethrown after it.
        boolean renamed = false;
        try {
            try {
                database.execSQL("ALTER TABLE " + tableName + " RENAME TO " + tempTable + ";");
                // As in recreateTable, the restore runs only after the rename has happened, so a
                // failed rename leaves the original table untouched.
                renamed = true;
                database.execSQL("CREATE TABLE IF NOT EXISTS " + tableName + " (" + colDefs + ");");
                database.execSQL("INSERT INTO " + tableName + "(" + colNames + ") SELECT " + selectCols + " FROM " + tempTable + ";");
            } catch (SQLiteException e) {
                Logger.e(new Object[0]);
                if (renamed) {
                    database.execSQL("DROP TABLE IF EXISTS " + tableName + ";");
                    database.execSQL("ALTER TABLE " + tempTable + " RENAME TO " + tableName + ";");
                }
            }
            try {
                database.execSQL("DROP TABLE " + tempTable + ";");
            } catch (Exception e) {
                Logger.e(new Object[0]);
            }
        } catch (Throwable th) {
            try {
                database.execSQL("DROP TABLE " + tempTable + ";");
            } catch (Exception e) {
                Logger.e(new Object[0]);
            }
            throw th;
        }
    }

    /**
     * Every statement uses IF NOT EXISTS, so existing tables keep their rows and layout. These
     * layouts already include what later steps add: messages.received, subscriber.name and
     * subscriberimagehash, the group tables and notification. log has no mininsec column, which
     * step 5 adds, and mobilemoneylog appears in no upgrade step.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table if not exists log(_id integer primary key autoincrement, number text not null, type integer not null, date integer not null, duration integer not null)");
        db.execSQL("create table if not exists sms_log(_id integer primary key autoincrement, number text not null, type integer not null, date integer not null, content text not null)");
        db.execSQL("create table if not exists subscriber(_id integer, number text primary key not null, name text, lookup_key text not null, presencestate integer not null default 4, presencenote text,subscriberimagehash text)");
        db.execSQL("create table if not exists messages(callerid text primary key, _id integer default 100, number text not null, messagetype integer not null default 2, deliverystatus integer not null default 1, date integer not null, messagecontent text not null, notification integer, received integer not null)");
        db.execSQL("create table if not exists topuplog(_id integer primary key autoincrement, topupid integer not null,  number text not null, amount text not null default 0,  status integer not null, date integer not null)");
        db.execSQL("create table if not exists group_table(groupid text primary key, groupname text, number text not null, creator integer default 0, member integer default 1)");
        db.execSQL("create table if not exists group_messages(callerid text  primary key, _id integer default 100, groupid text not null, number text not null, messagetype integer not null default 2, deliverystatus integer not null default 1, date integer not null, messagecontent text not null, notification integer, received integer not null)");
        db.execSQL("create table if not exists notification(_id integer primary key autoincrement, number text not null, messagecontent text not null, date integer not null)");
        db.execSQL("create table if not exists mobilemoneylog(_id integer primary key autoincrement, transactionid integer not null,  number text not null, amount text not null default 0,  status integer not null, date integer not null)");
        // On a database whose stored version is still 0, this replays the steps over the tables
        // just created. With schemaVersion 6, that runs steps 1 to 6, and step 1 has no case.
        if (db.getVersion() == 0) {
            Logger.i(new Object[0]);
            onUpgrade(db, 0, schemaVersion);
        }
    }

    /**
     * Applies each step from oldVersion+1 to newVersion in order; for example, 2 to 5 runs steps
     * 3, 4 and 5. Step numbers without a case, such as 1 or anything above 6, do nothing. If
     * newVersion is not above oldVersion, no step runs.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Logger.i(new Object[0]);
        if (newVersion > oldVersion) {
            for (int i = oldVersion; i < newVersion; ++i) {
                switch (i + 1) {
                    // Step 2 first rebuilds log with the five listed columns, dropping any others.
                    // It then renames time to date in log, sms_log and topuplog, and drops
                    // contacts. Each rebuild needs time in the old table; without it, that table
                    // stays as it was.
                    case 2: {
                        Logger.i(new Object[0]);
                        ArrayList<String> names = new ArrayList<>();
                        ArrayList<String> types = new ArrayList<>();
                        names.add("_id");
                        types.add("integer primary key autoincrement");
                        names.add("number");
                        types.add("text not null");
                        names.add("type");
                        types.add("integer not null");
                        names.add("time");
                        types.add("integer not null");
                        names.add("duration");
                        types.add("integer not null");
                        recreateTable(db, "log", names, types);
                        // SQLite rejects adding a NOT NULL column without a non-null default, so
                        // the 0 is needed, and it also fills the existing rows.
                        addColumn(db, "sms_log", "type", "integer not null", "0");
                        // Both lists are cleared before each refill, because the helpers read
                        // every entry and leftover entries would become extra columns.
                        names.clear();
                        types.clear();
                        names.add("_id");
                        types.add("integer primary key autoincrement");
                        names.add("number");
                        types.add("text not null");
                        names.add("type");
                        types.add("integer not null");
                        names.add("time");
                        types.add("integer not null");
                        names.add("duration");
                        types.add("integer not null");
                        // Index 3 is time, so log becomes _id, number, type, date, duration, with
                        // date copied from the old time column.
                        recreateTableReplacingColumn(db, "log", names, types, 3);
                        names.clear();
                        types.clear();
                        names.add("_id");
                        types.add("integer primary key autoincrement");
                        names.add("number");
                        types.add("text not null");
                        names.add("time");
                        types.add("integer not null");
                        names.add("content");
                        types.add("text not null");
                        names.add("type");
                        types.add("integer not null");
                        // Index 2 is time here, which gives sms_log the column order _id, number,
                        // date, content, type.
                        recreateTableReplacingColumn(db, "sms_log", names, types, 2);
                        names.clear();
                        types.clear();
                        names.add("_id");
                        types.add("integer primary key autoincrement");
                        names.add("topupid");
                        types.add("integer not null");
                        names.add("number");
                        types.add("text not null");
                        names.add("amount");
                        types.add("text not null default 0");
                        names.add("status");
                        types.add("integer not null");
                        names.add("time");
                        types.add("integer not null");
                        recreateTableReplacingColumn(db, "topuplog", names, types, 5);
                        // The DROP has no IF EXISTS, so a database without contacts raises a
                        // SQLiteException; it is logged and the step ends normally.
                        try {
                            db.execSQL("DROP TABLE contacts;");
                        } catch (SQLiteException e) {
                            Logger.e(new Object[0]);
                        }
                        continue;
                    }
                    // Step 3 adds subscriber.name and messages.received, filling received from
                    // date, then rebuilds messages in its nine-column layout.
                    case 3: {
                        Logger.i(new Object[0]);
                        addColumn(db, "subscriber", "name", "text", "''");
                        // If the ALTER fails, for example because received already exists, the
                        // UPDATE is skipped and the exception is only printed, so existing
                        // received values are kept.
                        try {
                            db.execSQL("ALTER TABLE messages ADD COLUMN received integer not null DEFAULT 0;");
                            db.execSQL("UPDATE messages SET received = date;");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // recreateTable reads every listed name from the old messages table, so
                        // this rebuild relies on received existing by now. Otherwise messages
                        // keeps its old layout.
                        ArrayList<String> names = new ArrayList<>();
                        ArrayList<String> types = new ArrayList<>();
                        names.add("callerid");
                        types.add("text primary key");
                        names.add("_id");
                        types.add("integer default 100");
                        names.add("number");
                        types.add("text not null");
                        names.add("messagetype");
                        types.add("integer not null default 2");
                        names.add("deliverystatus");
                        types.add("integer not null default 1");
                        names.add("date");
                        types.add("integer not null");
                        names.add("messagecontent");
                        types.add("text not null");
                        names.add("notification");
                        types.add("integer");
                        names.add("received");
                        types.add("integer not null");
                        recreateTable(db, "messages", names, types);
                        continue;
                    }
                    // Step 4 creates the group tables, then adds subscriberimagehash by copying
                    // subscriber into temp_sub, so copied rows get null there. None of these
                    // statements is guarded, so a SQLiteException, such as one from an existing
                    // temp_sub, leaves onUpgrade and no later step runs.
                    case 4: {
                        Logger.i(new Object[0]);
                        db.execSQL("create table if not exists group_table(groupid text primary key, groupname text, number text not null, creator integer default 0, member integer default 1)");
                        db.execSQL("create table if not exists group_messages(callerid text  primary key, _id integer default 100, groupid text not null, number text not null, messagetype integer not null default 2, deliverystatus integer not null default 1, date integer not null, messagecontent text not null, notification integer, received integer not null)");
                        db.execSQL("create table temp_sub(_id integer, number text primary key not null, name text, lookup_key text not null, presencestate integer not null default 4, presencenote text,subscriberimagehash text)");
                        db.execSQL("INSERT INTO temp_sub (_id, number, name, lookup_key, presencestate, presencenote) SELECT _id, number, name, lookup_key, presencestate, presencenote from subscriber");
                        db.execSQL("DROP TABLE subscriber");
                        db.execSQL("ALTER TABLE temp_sub RENAME TO subscriber");
                        // Rebuilds subscriber with the same seven columns; the layout does not
                        // change, but every row is copied once more.
                        ArrayList<String> names = new ArrayList<>();
                        ArrayList<String> types = new ArrayList<>();
                        names.add("_id");
                        types.add("integer");
                        names.add("number");
                        types.add("text primary key not null");
                        names.add("name");
                        types.add("text");
                        names.add("lookup_key");
                        types.add("text not null");
                        names.add("presencestate");
                        types.add("integer not null default 4");
                        names.add("presencenote");
                        types.add("text");
                        names.add("subscriberimagehash");
                        types.add("text");
                        recreateTable(db, "subscriber", names, types);
                        continue;
                    }
                    // Step 5 gives every existing log row mininsec 60. Any exception, as when the
                    // column already exists, is printed and ignored.
                    case 5: {
                        Logger.i(new Object[0]);
                        try {
                            db.execSQL("ALTER TABLE log ADD COLUMN mininsec integer default 60;");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        continue;
                    }
                    // Step 6 adds the notifications inbox table.
                    case 6: {
                        // IF NOT EXISTS keeps the notification table that onCreate already made,
                        // so on new databases this step changes nothing.
                        db.execSQL("create table if not exists notification(_id integer primary key autoincrement, number text not null, messagecontent text not null, date integer not null)");
                        continue;
                    }
                }
            }
        }
    }
}
