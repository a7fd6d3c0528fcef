/*
 * Submit button handler that checks the top-up form before starting a JobTaskRunner in mode 4, and
 * otherwise shows a toast for the first problem it finds.
 */
package app.topup;

import android.view.View;
import android.widget.Toast;

import app.jobservice.JobTaskRunner;

import com.mxtone.m87282.R;
import com.elvalio.itelmobiledialer.topup.MobileTopUpActivity;

public final class TopUpSubmitListener implements View.OnClickListener {
    public final MobileTopUpActivity activity;

    public TopUpSubmitListener(MobileTopUpActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // Checks run in order: number, then amount, then a loaded operator list, so with both
        // fields empty only the number toast appears.
        int problem;
        if (this.activity.mobileNumberField.getText().toString().equals("")) {
            problem = 1;
        } else if (this.activity.amountField.getText().toString().equals("")) {
            problem = 2;
        } else if (this.activity.topUpClient.operatorList == null) {
            problem = 3;
        } else {
            problem = 0;
        }
        switch (problem) {
            case 0:
                // The task gets this listener as owner, and a new one starts on each valid click.
                new JobTaskRunner(4, this).execute(new String[]{""});
                return;
            case 1:
                Toast.makeText(this.activity, R.string.please_entery_mobile_number, Toast.LENGTH_LONG).show();
                return;
            case 2:
                Toast.makeText(this.activity, R.string.please_enter_topup_amount, Toast.LENGTH_LONG).show();
                return;
            case 3:
                Toast.makeText(this.activity, R.string.operator_not_loaded, Toast.LENGTH_SHORT).show();
                return;
            default:
                return;
        }
    }
}
