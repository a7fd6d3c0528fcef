package loader;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import androidx.loader.content.AsyncTaskLoader;

/**
 * Loads one cursor in the background and loads it again when the data behind its Uri changes
 * (the same work as the framework's CursorLoader, with the query left to the subclass).
 */
public abstract class CursorLoaderBase extends AsyncTaskLoader<Cursor> {
    public final Context context;
    final ForceLoadContentObserver observer = new ForceLoadContentObserver();
    Cursor cursor;

    public CursorLoaderBase(Context context) {
        super(context);
        this.context = context;
    }

    public abstract Cursor queryNotifications();

    /** Reloads when a change of the Uri is notified. */
    public void observeCursor(Cursor cursor, Uri uri) {
        cursor.registerContentObserver(observer);
        cursor.setNotificationUri(context.getContentResolver(), uri);
    }

    @Override
    public Cursor loadInBackground() {
        return queryNotifications();
    }

    @Override
    public void deliverResult(Cursor data) {
        if (isReset()) {
            if (data != null) {
                data.close();
            }
            return;
        }
        Cursor old = cursor;
        cursor = data;
        if (isStarted()) {
            super.deliverResult(data);
        }
        if (old != null && old != data && !old.isClosed()) {
            old.close();
        }
    }

    @Override
    protected void onStartLoading() {
        if (cursor != null) {
            deliverResult(cursor);
        }
        if (takeContentChanged() || cursor == null) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    public void onCanceled(Cursor data) {
        if (data != null && !data.isClosed()) {
            data.close();
        }
    }

    @Override
    protected void onReset() {
        super.onReset();
        onStopLoading();
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        cursor = null;
    }
}
