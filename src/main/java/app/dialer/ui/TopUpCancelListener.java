/*
 * Cancel handler whose target type depends on action. Action 0 treats the target as
 * SettingsActivity and moves the language spinner back to the saved language_iso_position, or 0 if
 * none is saved, so a cancelled language choice is undone on screen. Any other action treats the
 * target as a JobTaskRunner, finishes the MobileTopUpActivity held in its target field and shows a
 * toast saying the request was cancelled.
 */
package app.dialer.ui;

import android.content.DialogInterface;
import android.widget.Toast;

import app.jobservice.JobTaskRunner;

import com.mxtone.m87282.R;
import com.elvalio.itelmobiledialer.dialer.SettingsActivity;
import com.elvalio.itelmobiledialer.topup.MobileTopUpActivity;

public final class TopUpCancelListener implements DialogInterface.OnCancelListener {

    public final int action;
    public final Object target;

    public TopUpCancelListener(int action, Object target) {
        this.action = action;
        this.target = target;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        switch (action) {
            case 0:
                SettingsActivity activity = (SettingsActivity) target;
                activity.languageSpinner.setSelection(activity.preferences.getInt("language_iso_position", 0));
                return;
            default:
                JobTaskRunner runner = (JobTaskRunner) target;
                MobileTopUpActivity topUpActivity = (MobileTopUpActivity) runner.target;
                topUpActivity.finish();
                Toast.makeText(topUpActivity.getApplicationContext(), R.string.request_cancelled, Toast.LENGTH_SHORT).show();
                return;
        }
    }
}
