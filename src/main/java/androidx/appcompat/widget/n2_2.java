package androidx.appcompat.widget;

/** The app's string helpers (members the database code reaches). */
public final class n2_2 {
    private n2_2() {
    }

    public static String k(String text, String suffix) {
        return text + suffix;
    }

    public static StringBuilder p(String text, String suffix) {
        return new StringBuilder(text).append(suffix);
    }

    public static StringBuilder n(String text) {
        return new StringBuilder(text);
    }
}
