package com.elvalio.itelmobiledialer.customview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/** The dialer's number field: typed through the dial pad, so the soft keyboard stays closed. */
public class NumberView extends AppCompatEditText {

    public NumberView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setShowSoftInputOnFocus(false);
    }
}
