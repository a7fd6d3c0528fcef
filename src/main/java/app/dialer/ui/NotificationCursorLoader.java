/*
 * Loads every row of the notification table as a cursor and, when it exists, passes it to
 * observeCursor with DialerStore.notificationLogUri before returning it. Query failures are
 * printed and yield null, and nothing is observed then.
 */
package app.dialer.ui;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;

import app.db.DialerStore;
import loader.CursorLoaderBase;
import logging.Logger;

public final class NotificationCursorLoader extends CursorLoaderBase {
    public NotificationCursorLoader(Context ctx) {
        super(ctx);
    }

    @Override
    public final Cursor queryNotifications() {
        Cursor cursor = null;
        try {
            DialerStore store = DialerStore.getInstance(context);
            Cursor notifications = null;
            try {
                // Null arguments select all columns and rows with no grouping; "date desc" puts
                // the newest first.
                notifications = store.databaseHelper.getReadableDatabase()
                        .query("notification", null, null, null, null, null, "date desc");
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            if (notifications != null) {
                // getCount makes the cursor run its query here, inside the outer try, so an
                // SQLException from it is caught below; the count itself is discarded.
                notifications.getCount();
            }
            cursor = notifications;
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
        if (cursor != null) {
            // Observation is set up only for a non-null cursor, so callers must handle a null
            // return.
            observeCursor(cursor, DialerStore.notificationLogUri);
            Logger.debug(new Object[]{Integer.valueOf(cursor.getCount())});
        }
        return cursor;
    }
}
