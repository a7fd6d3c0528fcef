/*
 * Click handler that first clears the top-up screen's mobile number field, then asks the shared
 * ContactPicker instance to pick a contact for that activity, passing 12321.
 */
package app.topup;

import android.view.View;

import com.elvalio.itelmobiledialer.topup.MobileTopUpActivity;
import com.elvalio.itelmobiledialer.util.ContactPicker;

public final class ContactPickListener implements View.OnClickListener {
    public final MobileTopUpActivity activity;

    public ContactPickListener(MobileTopUpActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        this.activity.mobileNumberField.setText("");
        ContactPicker.getInstance().pickContact(this.activity, 12321);
    }
}
