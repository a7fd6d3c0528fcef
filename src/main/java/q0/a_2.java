package q0;

import android.content.Context;

import androidx.cursoradapter.widget.CursorAdapter;

/** The cursor adapter base of MultiCursorAdapter: starts with no cursor, autoRequery as given. */
public abstract class a_2 extends CursorAdapter {
    public a_2(Context context, boolean autoRequery) {
        super(context, null, autoRequery);
    }
}
