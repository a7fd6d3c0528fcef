package androidx.appcompat.widget;

import android.content.Intent;

/** The app's small intent and text helpers. */
public final class n2_2 {

    /** An intent for the action with one string extra. */
    public static Intent d(String action, String key, String value) {
        return new Intent(action).putExtra(key, value);
    }

    /** The prefix followed by the number, e.g. ("_", 2) gives "_2". */
    public static String h(int n, String prefix) {
        return prefix + n;
    }
}
