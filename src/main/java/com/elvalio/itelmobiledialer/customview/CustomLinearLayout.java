package com.elvalio.itelmobiledialer.customview;

import android.content.Context;
import android.database.Cursor;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Locale;

/** The A-Z side index of the contacts list: one letter per group of names, top to bottom. */
public class CustomLinearLayout extends LinearLayout {
    /** {letter, list position of its first name}. */
    public ArrayList<Object[]> index = new ArrayList<>();

    public CustomLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    /** The letter of a name: its first character uppercased, "#" when that is not a letter. */
    public static String letterOf(String name) {
        if (name == null || name.isEmpty() || !Character.isLetter(name.charAt(0))) return "#";
        return name.substring(0, 1).toUpperCase(Locale.ENGLISH);
    }

    /** One entry per run of names with the same letter, from the rows' names (MultiCursorAdapter.displayName). */
    public static ArrayList<Object[]> buildIndex(Cursor cursor) {
        ArrayList<Object[]> index = new ArrayList<>();
        String last = null;
        for (int position = 0; cursor.moveToPosition(position); position++) {
            String letter = letterOf(listadapters.MultiCursorAdapter.displayName(cursor));
            if (!letter.equals(last)) index.add(new Object[]{letter, position});
            last = letter;
        }
        return index;
    }

    public void setIndex(ArrayList<Object[]> index) {
        this.index = index;
        removeAllViews();
        for (Object[] entry : index) {
            TextView letter = new TextView(getContext());
            letter.setText((String) entry[0]);
            letter.setGravity(Gravity.CENTER);
            addView(letter, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        }
    }

    /** The entry under height y, or null when the index is empty. */
    public Object[] entryAt(float y) {
        if (index.isEmpty()) return null;
        int i = getHeight() <= 0 ? 0 : (int) (y * index.size() / getHeight());
        return index.get(Math.max(0, Math.min(index.size() - 1, i)));
    }
}
