/*
 * Clears the form's isAttached flag, then starts a contact pick for the form through the shared
 * ContactPicker, tagged with request code 12321.
 */
package app.moneytransfer;

import android.view.View;

import com.elvalio.itelmobiledialer.util.ContactPicker;

public final class AccountContactPickListener implements View.OnClickListener
{

    public final MoneyTransferInputFragment form;

    public AccountContactPickListener( MoneyTransferInputFragment form )
    {
        this.form = form;
    }

    @Override
    public void onClick( View view )
    {
        form.isAttached = false;
        ContactPicker.getInstance().pickContact(12321, form);
    }
}
