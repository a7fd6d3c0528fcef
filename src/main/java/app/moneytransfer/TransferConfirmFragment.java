/*
 * Confirmation screen for a pending transfer, filled from the static
 * MoneyTransferActivity.transferInfo and amountInfo, which must be non-null before the view is
 * created. onCreateView inflates the page, binds the summary views, wires the confirm and back
 * buttons, and builds a password dialog with its own OK listener, without showing it. The country
 * name is looked up in the activity's countryList by id. showMessageDialog shows a non-cancelable
 * alert whose one button passes the restart flag on to ConfirmClickListener.
 */
package app.moneytransfer;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.mxtone.m87282.R;
import com.elvalio.itelmobiledialer.mobilemoney.MoneyTransferActivity;
import com.elvalio.itelmobiledialer.util.BankListInfo;

public class TransferConfirmFragment extends Fragment
{

    public static ProgressDialog progressDialog;
    /**
     * Created in onCreateView, so it is bound to the main thread's looper, where fragment views
     * are created.
     */
    public Handler handler;
    public TextView countryName;
    public TextView confirmationMessageHolder;
    public TextView transactionType;
    public TextView accountType;
    public TextView transactionNumber;
    public TextView amount;
    public TextView totalCost;
    public TextView smsCost;
    public LinearLayout smsCostHolder;
    public TextView notificationNumber;
    public LinearLayout notificationNumberHolder;

    /**
     * Rebuilt on each onCreateView; back or a touch outside the dialog closes it.
     */
    public Dialog passwordDialog;
    public TextView errorMessageHolder;
    public EditText confirmationPassword;

    public TextView amountLabel;

    public AlertDialog.Builder alertBuilder;

    @Override
    public final View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
    {
        View view = inflater.inflate( R.layout.money_transfer_confirmation_page_layout, container, false );

        handler = new Handler();

        countryName = view.findViewById( R.id.country_name );
        confirmationMessageHolder = view.findViewById( R.id.money_transfer_confirmation_message_holder );
        transactionType = view.findViewById( R.id.transaction_type );
        accountType = view.findViewById( R.id.account_type );
        transactionNumber = view.findViewById( R.id.transaction_number );
        amount = view.findViewById( R.id.amount );
        totalCost = view.findViewById( R.id.total_cost );
        smsCost = view.findViewById( R.id.sms_cost );
        smsCostHolder = view.findViewById( R.id.sms_cost_holder );
        notificationNumber = view.findViewById( R.id.notification_number );
        notificationNumberHolder = view.findViewById( R.id.notification_number_holder );

        Button confirmButton = view.findViewById( R.id.confirm_button );
        // The listeners receive this fragment. Clicks arrive only after onCreateView returns, so
        // fields assigned further down, such as passwordDialog, are already set by then.
        confirmButton.setOnClickListener( new ClearAndShowListener( this ) );

        Button backButton = view.findViewById( R.id.back_button );
        backButton.setOnClickListener( new BackClickListener( this ) );

        // getActivity() must be non-null here, so the fragment has to be attached while its view
        // is created.
        passwordDialog = new Dialog( getActivity(), R.style.ThemeTransparent );

        // Inflated with a null root, so the layout's own root layout params are not resolved
        // against a parent.
        View passwordDialogView = getActivity().getLayoutInflater().inflate( R.layout.money_transfer_password_verfication_layout, null );
        passwordDialog.setContentView( passwordDialogView );
        passwordDialog.setCancelable( true );
        passwordDialog.setCanceledOnTouchOutside( true );
        // Looked up through the dialog after setContentView, because these views live in the
        // dialog's layout and not in the page.
        errorMessageHolder = passwordDialog.findViewById( R.id.error_message_holder );
        confirmationPassword = passwordDialog.findViewById( R.id.confirmation_password );

        Button okButton = passwordDialog.findViewById( R.id.ok_button );
        okButton.setOnClickListener( new PasswordConfirmListener( this ) );

        amountLabel = view.findViewById( R.id.amount_label );

        // Each cast throws ClassCastException if a field holds a non-String; TransferTask's
        // transfer mode stores strings in all of them.
        transactionType.setText( (String) MoneyTransferActivity.transferInfo.transactionType );
        accountType.setText( (String) MoneyTransferActivity.transferInfo.accountType );
        transactionNumber.setText( (String) MoneyTransferActivity.transferInfo.transactionNumber );
        amount.setText( (String) MoneyTransferActivity.transferInfo.amount );

        // amountInfo must also be non-null, or this line throws.
        totalCost.setText( (String) MoneyTransferActivity.amountInfo.totalCost );

        // transferInfo.notificationNumber must not be null, or length() throws. An empty value hides both the
        // notification number row and the SMS cost row.
        if( ( (String) MoneyTransferActivity.transferInfo.notificationNumber ).length() > 0 )
        {
            notificationNumber.setText( (String) MoneyTransferActivity.transferInfo.notificationNumber );
            smsCost.setText( (String) MoneyTransferActivity.amountInfo.smsCost );

        }
        else
        {
            notificationNumberHolder.setVisibility( View.GONE );
            smsCostHolder.setVisibility( View.GONE );
        }

        confirmationMessageHolder.setText( (String) MoneyTransferActivity.amountInfo.message );

        // look up the name of the country whose id was selected
        String selectedCountry = "";
        String selectedId = (String) MoneyTransferActivity.transferInfo.countryId;
        // Ids are compared as text because transferInfo.countryId holds the country id as a string. Every
        // countryList entry must be a CountryItem. With no match, the country name is left
        // empty.
        for( int i = 0; i < ( (MoneyTransferActivity) getActivity() ).countryList.size(); i++ )
        {
            // The id is turned into text with "" + id, so an int id of 7 matches the stored string
            // "7".
            if( ( "" + ( (CountryItem) ( (MoneyTransferActivity) getActivity() ).countryList.get( i ) ).id ).equals( selectedId ) )
            {
                selectedCountry = ( (CountryItem) ( (MoneyTransferActivity) getActivity() ).countryList.get( i ) ).name;
                break;
            }
        }

        countryName.setText( selectedCountry );

        // With an amount string of "Amount" and a bankList currency of "EUR" the label reads
        // "Amount (EUR)". bankList must be a BankListInfo or the cast throws.
        amountLabel.setText( getString(R.string.amount) + " (" + ( (BankListInfo) MoneyTransferActivity.connection.bankList ).currency + ")" );

        return view;
    }

    public static void showMessageDialog( TransferConfirmFragment form, String message, boolean restart )
    {
        // Each call replaces form.alertBuilder, and the positive button's ConfirmClickListener
        // receives the fragment, the restart flag and mode 1.
        form.alertBuilder = new AlertDialog.Builder(form.getActivity())
                .setMessage(message)
                .setPositiveButton(android.R.string.yes, new ConfirmClickListener(form, restart, 1));
        // Back and outside touches cannot close it, so it closes only through its button.
        form.alertBuilder.setCancelable(false);
        form.alertBuilder.show();
    }
}
