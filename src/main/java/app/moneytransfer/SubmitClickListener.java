/*
 * Validates the transfer form when submit is clicked, then either starts a TransferTask or
 * highlights the first bad field and shows an alert. The input texts are copied into the form's
 * selected* fields, which TransferTask reads later, so they are set before any task starts. With a
 * live shared connection the task runs in mode 2, which sends the transfer. Otherwise it runs in
 * mode 0, which connects and logs in first.
 */
package app.moneytransfer;

import android.view.View;

import com.mxtone.m87282.R;
import com.elvalio.itelmobiledialer.mobilemoney.MoneyTransferActivity;

public final class SubmitClickListener implements View.OnClickListener
{
    public final MoneyTransferInputFragment form;

    public SubmitClickListener( MoneyTransferInputFragment form )
    {
        this.form = form;
    }

    @Override
    public void onClick( View view )
    {
        // Every check runs even after one fails. The error branch below reads the
        // selectedTransactionNumber, selectedAmount and amountValidity values set here.
        boolean canTransfer = true;

        // An empty transactionTypes list blocks the transfer, and the error branches report it
        // before any other problem.
        if( form.transactionTypes.size() == 0 )
        {
            canTransfer = false;
        }

        // Stored on the form even when validation fails, so the error branches and TransferTask
        // see the same text.
        form.selectedTransactionNumber = form.transactionNumberInput.getText().toString();
        if( form.selectedTransactionNumber.length() == 0 )
        {
            canTransfer = false;
        }

        form.selectedAmount = form.amountInput.getText().toString();
        if( form.selectedAmount.length() != 0 )
        {
            // amountValidity: 1 valid amount, 0 zero amount, -1 not a number
            try
            {
                // For example, "12.5" parses to a non-zero value and gives amountValidity 1,
                // "0.00" gives 0, and "12,5" throws and gives -1.
                float validity = Float.parseFloat( form.selectedAmount );

                // The comparison with 0 is exact, so "0", "0.0" and "-0" all count as zero, and
                // the float is reduced to 0 or 1.
                if( validity == 0 )
                {
                    validity = 0;
                }
                else
                {
                    validity = 1;
                }

                if( validity == 0 )
                {
                    canTransfer = false;
                }

                if( validity == 0 )
                {
                    form.amountValidity = 0;
                }
                else
                {
                    form.amountValidity = 1;
                }
            }
            catch ( NumberFormatException e )
            {
                canTransfer = false;

                form.amountValidity = -1;
            }
        }
        else
        {
            // An empty amount leaves amountValidity as an earlier click set it. The empty-amount
            // branch is tested before the validity branches, so that stale value is never
            // reported.
            canTransfer = false;
        }



        // Read without any check, and an empty notification number does not block the transfer.
        form.selectedNotificationNumber = form.notificationNumberInput.getText().toString();

        if( canTransfer )
        {
            // connection is a shared static on MoneyTransferActivity, and mode 0 calls connect()
            // before it logs in.
            if( MoneyTransferActivity.connection.isConnected() )
            {
                new TransferTask( form, 2 ).execute( new Void[0] );
            }
            else
            {
                new TransferTask( form, 0 ).execute( new Void[0] );
            }
        }
        else
        {
            // Only the first failing check is shown, in this order: type list, account number,
            // amount present, zero amount, unparseable amount. Each branch resets the other fields
            // to the normal background, which clears error highlights left by earlier clicks.
            if( form.transactionTypes.size() == 0 )
            {
                form.transactionTypeSpinner.setBackgroundResource( R.drawable.edit_text_background_error );
                form.transactionTypeSpinner.requestFocus();
                form.accountNumberHolder.setBackgroundResource( R.drawable.edit_text_background );
                form.amountInput.setBackgroundResource( R.drawable.edit_text_background );

                MoneyTransferInputFragment.showAlert( form, form.getString(R.string.not_available));
            }
            else if( form.selectedTransactionNumber.length() == 0 )
            {
                form.transactionTypeSpinner.setBackgroundResource( R.drawable.edit_text_background );
                form.accountNumberHolder.setBackgroundResource( R.drawable.edit_text_background_error );
                form.accountNumberHolder.requestFocus();
                form.amountInput.setBackgroundResource( R.drawable.edit_text_background );

                MoneyTransferInputFragment.showAlert( form, form.getString(R.string.give_account_number));
            }
            else if( form.selectedAmount.length() == 0 )
            {
                form.transactionTypeSpinner.setBackgroundResource( R.drawable.edit_text_background );
                form.accountNumberHolder.setBackgroundResource( R.drawable.edit_text_background );
                form.amountInput.setBackgroundResource( R.drawable.edit_text_background_error );
                form.amountInput.requestFocus();

                MoneyTransferInputFragment.showAlert( form, form.getString(R.string.give_amount));
            }
            else if( form.amountValidity == 0 )
            {
                // Reached only with a non-empty amount, so amountValidity was set during this
                // click.
                form.transactionTypeSpinner.setBackgroundResource( R.drawable.edit_text_background );
                form.accountNumberHolder.setBackgroundResource( R.drawable.edit_text_background );
                form.amountInput.setBackgroundResource( R.drawable.edit_text_background_error );
                form.amountInput.requestFocus();

                MoneyTransferInputFragment.showAlert( form, form.getString(R.string.zero_amount_alert));
            }
            else if( form.amountValidity == -1 )
            {
                // -1 comes only from the NumberFormatException path above.
                form.transactionTypeSpinner.setBackgroundResource( R.drawable.edit_text_background );
                form.accountNumberHolder.setBackgroundResource( R.drawable.edit_text_background );
                form.amountInput.setBackgroundResource( R.drawable.edit_text_background_error );
                form.amountInput.requestFocus();

                MoneyTransferInputFragment.showAlert( form, form.getString(R.string.invalid_amount));
            }
        }
    }
}
