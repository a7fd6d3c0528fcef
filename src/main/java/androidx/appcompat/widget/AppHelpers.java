package androidx.appcompat.widget;

import android.content.Intent;
import com.elvalio.itelmobiledialer.util.RandomUtil;

/** The app's string and intent helpers. */
public final class AppHelpers {
    /** a + b. */
    public static String concat(String a, String b) {
        return a + b;
    }

    /** length plus a random padding below n (PingThread's record, as its other branch pads). */
    public static int padLength(int n, int length) {
        return length + RandomUtil.nextInt() % n;
    }

    /** A builder that starts with a. */
    public static StringBuilder builder(String a) {
        return new StringBuilder(a);
    }

    /** A builder that starts with a + b. */
    public static StringBuilder builder(String a, String b) {
        return new StringBuilder(a).append(b);
    }

    /** new Intent(action) with one string extra. */
    public static Intent intentWithExtra(String action, String key, String value) {
        return new Intent(action).putExtra(key, value);
    }

    /** The prefix followed by the number, e.g. ("_", 2) gives "_2". */
    public static String numbered(int n, String prefix) {
        return prefix + n;
    }

    /** The current signalling extension is ext. */
    public static boolean isSignalingExtension(String ext) {
        return com.elvalio.itelmobiledialer.signalling.StunConnector.getStunInfo().getCurrentSignalingExtension().equals(ext);
    }
}
