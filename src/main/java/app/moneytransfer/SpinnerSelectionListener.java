/*
 * Item-selection handler for the input form's spinners, with mode choosing the action. Mode 0
 * records the chosen country index and calls selectCountry, and any other mode loads the account
 * types for the chosen service type. Both actions are skipped while form.isConfirmMode is set. In
 * a non-zero mode, a selection made in confirm mode clears the flag instead, so only the next
 * selection acts; mode 0 leaves the flag as it is.
 */
package app.moneytransfer;

import android.view.View;
import android.widget.AdapterView;

public final class SpinnerSelectionListener implements AdapterView.OnItemSelectedListener
{
    public final int mode;

    public final MoneyTransferInputFragment form;

    public SpinnerSelectionListener( MoneyTransferInputFragment form, int mode )
    {
        this.mode = mode;
        this.form = form;
    }

    @Override
    public final void onItemSelected( AdapterView adapterView, View view, int position, long id )
    {
        switch( mode )
        {
            case 0:
            {
                if( !form.isConfirmMode )
                {
                    form.selectedCountryIndex = position;
                    MoneyTransferInputFragment.selectCountry( form, position );
                }
                break;
            }
            default:
            {
                if( !form.isConfirmMode )
                {
                    // position indexes form.serviceTypes directly, so the spinner's items must
                    // line up with that list, and each entry must be a String or the cast throws.
                    form.loadAccountTypes( (String) form.serviceTypes.get( position ) );
                }
                else
                {
                    form.isConfirmMode = false;
                }
                break;
            }
        }
    }

    @Override
    public final void onNothingSelected( AdapterView adapterView )
    {
        switch( mode )
        {
            case 0:
            {
                break;
            }

            case 1:
            {
                break;
            }
        }
    }
}
