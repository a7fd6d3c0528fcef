/*
 * Lets subclasses build rows with a two-argument newView; the final CursorAdapter override
 * forwards to it and drops the Context.
 */
package adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;

import androidx.cursoradapter.widget.CursorAdapter;

/** A CursorAdapter whose subclasses build rows without the Context argument. */
public abstract class BaseCursorAdapter extends CursorAdapter {

    public BaseCursorAdapter(Context context, boolean autoRequery) {
        // Starts with no cursor, so the list stays empty until a cursor is supplied.
        super(context, null, autoRequery);
    }

    public abstract View newView(Cursor cursor, ViewGroup parent);

    @Override
    public final View newView(Context context, Cursor cursor, ViewGroup parent) {
        return newView(cursor, parent);
    }
}
