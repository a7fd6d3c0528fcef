/*
 * Click handler that makes a click on its view act like the back key, by calling the confirm
 * activity's onBackPressed.
 */
package app.topup;

import android.view.View;

import com.elvalio.itelmobiledialer.topup.ConfirmTopUpActivity;

public final class ConfirmTopUpBackListener implements View.OnClickListener {
    public final ConfirmTopUpActivity activity;

    public ConfirmTopUpBackListener(ConfirmTopUpActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        this.activity.onBackPressed();
    }
}
