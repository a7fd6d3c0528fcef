/*
 * Limits a text field to the characters in chars and rejects edits that would leave any
 * dot-separated part of the text above 255. filter first applies NumberKeyListener's character
 * filtering, then rebuilds the text the edit would produce and checks each part.
 */
package app.dialer.ui;

import android.text.InputType;
import android.text.Spanned;
import android.text.method.NumberKeyListener;

public final class IpAddressKeyListener extends NumberKeyListener {
    public static final char[] digitsWithDot = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', '.'};
    public static IpAddressKeyListener instance;
    /**
     * getAcceptedChars returns this array itself, and the base filter checks typed characters
     * against it, so it must be set before any input arrives.
     */
    public char[] chars;

    // Rejects input that would make any dotted part of the address exceed 255.
    @Override
    public final CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // A non-null result means the base filter changed the inserted text, e.g. dropped a
        // letter; the checks below then treat that result as the whole new source.
        CharSequence filter = super.filter(source, start, end, dest, dstart, dend);
        if (filter != null) {
            source = filter;
            start = 0;
            end = source.length();
        }
        int length = dest.length();
        int dotIndex = (dstart > 0 && dest.charAt(dstart - 1) == '.') ? dstart - 1 : -1;
        if (dotIndex == -1 && dend < length && dest.charAt(dend) == '.') {
            dotIndex = dend;
        }
        if (dotIndex == -1) {
            int index = 0;
            while (index < dstart) {
                char before = dest.charAt(index);
                index++;
            }
            for (int after = dend; after < length; after++) {
                char following = dest.charAt(after);
            }
        }
        for (int typed = end - 1; typed >= start; typed--) {
            char inserted = source.charAt(typed);
        }
        // Builds the text as it would read after the edit: kept prefix, inserted range, kept
        // suffix. For example, typing "6" at the end of "192.168.25" gives "192.168.256", whose
        // part 256 fails the check.
        String[] parts = (dest.toString().substring(0, dstart) + source.subSequence(start, end) + dest.toString().substring(dend)).split("\\.");
        for (int part = 0; part < parts.length; part++) {
            try {
                // Empty parts, as between the two dots of "1..2", are skipped.
                if (parts[part].length() != 0 && (Integer.valueOf(parts[part]).intValue() > 255 || Integer.valueOf(parts[part]).intValue() < 0)) {
                    // Returning an empty string replaces the edited range with nothing, so the
                    // typed text is dropped.
                    return "";
                }
            } catch (Exception e) {
                // A part too long for an int, such as "99999999999", fails to parse and makes the
                // edit insert "0" in place of the typed text.
                return "0";
            }
        }
        // Null accepts the edit as typed; otherwise the base filter's replacement is used.
        return filter;
    }

    @Override
    public final char[] getAcceptedChars() {
        return this.chars;
    }

    @Override
    public final int getInputType() {
        return InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL;
    }
}
