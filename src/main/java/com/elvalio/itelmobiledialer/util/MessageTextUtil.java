package com.elvalio.itelmobiledialer.util;

import android.content.Context;
import android.text.SpannableString;
import android.text.util.Linkify;

/** Message text for a TextView, with its links made clickable. */
public final class MessageTextUtil {
    public static CharSequence formatMessage(Context context, String text) {
        SpannableString formatted = new SpannableString(text == null ? "" : text);
        Linkify.addLinks(formatted, Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES | Linkify.PHONE_NUMBERS);
        return formatted;
    }
}
