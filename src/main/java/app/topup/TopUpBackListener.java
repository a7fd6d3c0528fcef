/*
 * Back button handler for the two-stage top-up screen: at stage 1 it goes back to stage 0 and
 * re-enables submit instead of leaving; at any other stage it finishes the activity.
 */
package app.topup;

import android.view.View;

import com.elvalio.itelmobiledialer.topup.MobileTopUpActivity;

public final class TopUpBackListener implements View.OnClickListener {
    public final MobileTopUpActivity activity;

    public TopUpBackListener(MobileTopUpActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        MobileTopUpActivity mobileTopUpActivity = this.activity;
        if (mobileTopUpActivity.stage == 1) {
            mobileTopUpActivity.submitButton.setEnabled(true);
            mobileTopUpActivity.stage = 0;
            return;
        }
        mobileTopUpActivity.finish();
    }
}
