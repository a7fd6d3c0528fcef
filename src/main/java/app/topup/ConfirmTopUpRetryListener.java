/*
 * Click handler that starts a new JobTaskRunner in mode 3 on every click, passing itself as owner
 * and a single empty-string argument.
 */
package app.topup;

import android.view.View;

import app.jobservice.JobTaskRunner;

import com.elvalio.itelmobiledialer.topup.ConfirmTopUpActivity;

public final class ConfirmTopUpRetryListener implements View.OnClickListener {
    public final ConfirmTopUpActivity activity;

    public ConfirmTopUpRetryListener(ConfirmTopUpActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        new JobTaskRunner(3, this).execute(new String[]{""});
    }
}
