package app.dialer.ui;

import android.text.InputType;
import android.text.Spanned;
import android.text.method.NumberKeyListener;

public final class IpAddressKeyListener extends NumberKeyListener {
    public static final char[] digitsWithDot = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', '.'};
    public static IpAddressKeyListener instance;
    public char[] chars;

    // Rejects input that would make any dotted part of the address exceed 255.
    @Override
    public final CharSequence filter(CharSequence charSequence, int i, int i2, Spanned spanned, int i3, int i4) {
        // The superclass drops characters missing from getAcceptedChars. When it returns a
        // replacement, that replacement is what gets range-checked.
        CharSequence filter = super.filter(charSequence, i, i2, spanned, i3, i4);
        if (filter != null) {
            charSequence = filter;
            i = 0;
            i2 = charSequence.length();
        }
        int length = spanned.length();
        int i5 = (i3 > 0 && spanned.charAt(i3 - 1) == '.') ? i3 - 1 : -1;
        if (i5 == -1 && i4 < length && spanned.charAt(i4) == '.') {
            i5 = i4;
        }
        if (i5 == -1) {
            int i6 = 0;
            while (i6 < i3) {
                char charAt = spanned.charAt(i6);
                i6++;
            }
            for (int i7 = i4; i7 < length; i7++) {
                char charAt2 = spanned.charAt(i7);
            }
        }
        for (int i8 = i2 - 1; i8 >= i; i8--) {
            char charAt3 = charSequence.charAt(i8);
        }
        if (filter == null) {
            filter = null;
        }
        // The text is rebuilt as it would read after the edit, then split on dots. For example,
        // "19" plus "2" gives 192, which passes, while "25" plus "6" gives 256, which is rejected
        // with "".
        String[] split = (spanned.toString().substring(0, i3) + charSequence.subSequence(i, i2) + spanned.toString().substring(i4)).split("\\.");
        for (int i9 = 0; i9 < split.length; i9++) {
            try {
                // Empty parts are skipped, so "10." and "10..1" both pass.
                if (split[i9].length() != 0 && (Integer.valueOf(split[i9]).intValue() > 255 || Integer.valueOf(split[i9]).intValue() < 0)) {
                    return "";
                }
            } catch (Exception e) {
                // A part Integer.valueOf can't parse, such as one too long for an int, replaces
                // the input with "0".
                return "0";
            }
        }
        // null keeps the typed text unchanged; a non-null value replaces it.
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
