package app.topup;

import android.view.View;

import com.elvalio.itelmobiledialer.topup.MobileTopUpActivity;
import com.elvalio.itelmobiledialer.util.ContactPicker;

public final class ContactPickListener implements View.OnClickListener {
    public final MobileTopUpActivity activity;

    public ContactPickListener(MobileTopUpActivity mobileTopUpActivity) {
        this.activity = mobileTopUpActivity;
    }

    @Override
    public void onClick(View view) {
        MobileTopUpActivity mobileTopUpActivity = this.activity;
        mobileTopUpActivity.mobileNumberField.setText("");
        ContactPicker.getInstance().pickContact(mobileTopUpActivity, 12321);
    }
}
