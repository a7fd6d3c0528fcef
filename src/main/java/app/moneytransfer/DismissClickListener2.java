package app.moneytransfer;

import android.view.View;

import com.elvalio.itelmobiledialer.util.ContactPicker;

/**
 * Same sequence as CancelClickListener, but dispatched with a different message code.
 */
public final class DismissClickListener2 implements View.OnClickListener
{
    public final MoneyTransferInputFragment form;

    public DismissClickListener2( MoneyTransferInputFragment form )
    {
        this.form = form;
    }

    @Override
    public void onClick( View view )
    {
        form.isAttached = false;
        ContactPicker.getInstance().pickContact(12323, form);
    }
}
