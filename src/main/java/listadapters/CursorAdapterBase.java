package listadapters;

import android.content.Context;

import androidx.cursoradapter.widget.CursorAdapter;

/** The cursor adapter base of MultiCursorAdapter: starts with no cursor, autoRequery as given. */
public abstract class CursorAdapterBase extends CursorAdapter {
    public CursorAdapterBase(Context context, boolean autoRequery) {
        super(context, null, autoRequery);
    }
}
