package androidx.constraintlayout.motion.widget;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/** Touch listeners by code. 2: a touch on a contact row hides the soft keyboard of the search field. */
public final class HideKeyboardTouchListener implements View.OnTouchListener {
    public final int code;

    public HideKeyboardTouchListener(int code) {
        this.code = code;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (code) {
            default:
                InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                return false;
        }
    }
}
