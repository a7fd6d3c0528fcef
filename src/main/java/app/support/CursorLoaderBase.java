package app.support;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import androidx.loader.content.AsyncTaskLoader;

/**
 * A loader of one cursor: loads in the background, reloads when the URI the cursor observes
 * changes, and closes the cursors it replaces.
 */
public abstract class CursorLoaderBase extends AsyncTaskLoader<Cursor> {
    public final Context context;
    public final ForceLoadContentObserver observer = new ForceLoadContentObserver();
    public Cursor cursor;

    public CursorLoaderBase(Context context) {
        super(context);
        this.context = context;
    }

    /** Reload when uri is notified (or the cursor's content changes). */
    public void observeCursor(Cursor cursor, Uri uri) {
        cursor.setNotificationUri(context.getContentResolver(), uri);
        cursor.registerContentObserver(observer);
    }

    @Override
    public void deliverResult(Cursor data) {
        if (isReset()) {
            if (data != null) data.close();
            return;
        }
        Cursor old = cursor;
        cursor = data;
        if (isStarted()) super.deliverResult(data);
        if (old != null && old != data && !old.isClosed()) old.close();
    }

    @Override
    protected void onStartLoading() {
        if (cursor != null) deliverResult(cursor);
        if (takeContentChanged() || cursor == null) forceLoad();
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    public void onCanceled(Cursor data) {
        if (data != null && !data.isClosed()) data.close();
    }

    @Override
    protected void onReset() {
        onStopLoading();
        if (cursor != null && !cursor.isClosed()) cursor.close();
        cursor = null;
    }
}
