/*
 * Clears the form's isAttached flag and starts a contact pick for the form through the shared
 * ContactPicker, tagged 12323 instead of the account picker's 12321.
 */
package app.moneytransfer;

import android.view.View;

import com.elvalio.itelmobiledialer.util.ContactPicker;

/**
 * Same sequence as AccountContactPickListener, but dispatched with a different message code.
 */
public final class NotificationContactPickListener implements View.OnClickListener
{
    public final MoneyTransferInputFragment form;

    public NotificationContactPickListener( MoneyTransferInputFragment form )
    {
        this.form = form;
    }

    @Override
    public void onClick( View view )
    {
        // Cleared before the pick starts, as in the account picker.
        form.isAttached = false;
        ContactPicker.getInstance().pickContact(12323, form);
    }
}
