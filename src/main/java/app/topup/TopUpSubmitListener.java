package app.topup;

import android.view.View;
import android.widget.Toast;

import app.jobservice.JobTaskRunner;

import com.mxtone.m87282.R;
import com.elvalio.itelmobiledialer.topup.MobileTopUpActivity;

public final class TopUpSubmitListener implements View.OnClickListener {
    public final MobileTopUpActivity activity;

    public TopUpSubmitListener(MobileTopUpActivity mobileTopUpActivity) {
        this.activity = mobileTopUpActivity;
    }

    @Override
    public void onClick(View view) {
        int i = 0;
        int i2;
        if (this.activity.mobileNumberField.getText().toString().equals("")) {
            i2 = 1;
        } else if (this.activity.amountField.getText().toString().equals("")) {
            i2 = 2;
        } else if (this.activity.topUpClient.operatorList == null) {
            i2 = 3;
        } else {
            i2 = 0;
        }
        switch (i2) {
            case 0:
                new JobTaskRunner(4, this).execute(new String[]{""});
                return;
            case 1:
                Toast.makeText(this.activity, R.string.please_entery_mobile_number, 1).show();
                return;
            case 2:
                Toast.makeText(this.activity, R.string.please_enter_topup_amount, 1).show();
                return;
            case 3:
                Toast.makeText(this.activity, R.string.operator_not_loaded, i).show();
                return;
            default:
                return;
        }
    }
}
