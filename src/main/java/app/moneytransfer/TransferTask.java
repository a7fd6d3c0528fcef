/*
 * Background task that drives the shared money transfer connection in a mode fixed at
 * construction. Mode 0 connects and logs in. Mode 1 builds and sends a packet carrying the
 * selected country id. Any other mode copies the form's selections into the shared transferInfo
 * and sends the transfer. onPreExecute shows a progress dialog held in the static
 * MoneyTransferConnection.progressDialog, doInBackground returns "NOT_CONNECTED" when no
 * connection is available, and onPostExecute turns that result into a connection-closed alert.
 * doInBackground reads the form's fields and spinners off the main thread.
 */
package app.moneytransfer;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import androidx.profileinstaller.MoneyTransferConnection;

import com.mxtone.m87282.R;
import com.elvalio.itelmobiledialer.mobilemoney.MoneyTransferActivity;
import com.elvalio.itelmobiledialer.util.ByteArray;

import java.net.Socket;

import logging.Logger;
import network.NetworkUtil;

public final class TransferTask extends AsyncTask
{

    public final int mode;

    public final MoneyTransferInputFragment form;

    public TransferTask( MoneyTransferInputFragment form, int mode )
    {
        this.mode = mode;
        this.form = form;
    }

    /**
     * The result is only ever "NOT_CONNECTED" or null, which is what onPostExecute tests for.
     */
    @Override
    public final Object doInBackground( Object[] params )
    {
        switch( mode )
        {
            case 0:
            {
                // Whether connect() worked is judged only by isConnected() right after it.
                MoneyTransferActivity.connection.connect();
                
                if( !MoneyTransferActivity.connection.isConnected() )
                {
                    return "NOT_CONNECTED";
                }
                else
                {
                    // sLoading is set before login. In a later task of the transfer mode,
                    // onPreExecute then keeps the dialog that is showing instead of opening a new
                    // one.
                    MoneyTransferInputFragment.sLoading = true;
                    NetworkUtil.login( (Socket) MoneyTransferActivity.connection.socket, MoneyTransferConnection.userName, MoneyTransferConnection.password );
                }

                // A login that was sent returns null, so onPostExecute shows no alert and leaves
                // the progress dialog showing.
                return null;

            }

            case 1:
            {
                // Reconnects only when the connection is down, and the second check below decides
                // whether to go on.
                if( !MoneyTransferActivity.connection.isConnected() )
                {
                    Logger.log( new Object[0] );
                    MoneyTransferActivity.connection.connect();
                }

                if( !MoneyTransferActivity.connection.isConnected() )
                {
                    // Dialog.dismiss posts the dismissal to the dialog's own thread when it is
                    // called from this background thread.
                    MoneyTransferConnection.progressDialog.dismiss();
                    return "NOT_CONNECTED";
                }

                // A country id of zero or below sends nothing and closes the dialog. Both branches
                // end with break, which leaves the switch and returns null, so mode 1 never falls
                // through into default.
                if( !( form.selectedCountryId > 0 ) )
                {
                    MoneyTransferConnection.progressDialog.dismiss();
                    break;
                }
                else
                {
                    Logger.log( new Object[]{form.selectedCountryId} );

                    // digestParts holds the login id, user name and password in that order, and
                    // TransferRequestFields.digest combines them into the value of field 770.
                    Socket socket = (Socket) MoneyTransferActivity.connection.socket;
                    String[] digestParts = new String[3];
                    String userName = MoneyTransferConnection.userName;
                    String password = MoneyTransferConnection.password;
                    String countryId = "" + form.selectedCountryId;
                    Logger.trace();
                    // NetworkUtil.loginId is read once and used both as the first digest part and
                    // as a field of its own.
                    String nonce = digestParts[0] = NetworkUtil.loginId;
                    digestParts[1] = userName;
                    digestParts[2] = password;

                    // two type bytes, then a two-byte big-endian length filled in once all fields are appended
                    ByteArray packet = new ByteArray();
                    packet.appendByte( 4 );
                    packet.appendByte( 132 );
                    // The two zeros reserve the places at indexes 2 and 3 that are overwritten
                    // once the length is known.
                    packet.append( 0 ).append( 0 );
                    // Each appendField call adds one value under its numeric tag, in this order:
                    // user name, digest, login id, country id.
                    TransferRequestFields.appendField( userName, packet, 769 );
                    TransferRequestFields.appendField( TransferRequestFields.digest( digestParts ), packet, 770 );
                    TransferRequestFields.appendField( nonce, packet, 1153 );
                    TransferRequestFields.appendField( countryId, packet, 799 );
                    byte[] bytes = packet.arr;
                    int length = packet.length;
                    // packet.length is read after every field is appended, so it includes the
                    // header bytes. For example, 300 (0x012C) gives bytes[2] = 1 and bytes[3] =
                    // 44. Only the low 16 bits fit.
                    bytes[2] = (byte) ( length >> 8 & 0xff );
                    bytes[3] = (byte) ( length & 0xff );
                    NetworkUtil.send( socket, packet.getBytes() );
                    // Leaves the switch and reaches the final return null, which onPostExecute
                    // treats as no error.
                    break;
                }
            }

            default:
            {
                if( !MoneyTransferActivity.connection.isConnected() )
                {
                    // Unlike mode 1, this path does not reconnect first.
                    return "NOT_CONNECTED";
                }

                if( MoneyTransferActivity.connection.isConnected() )
                {
                    if( MoneyTransferActivity.amountInfo != null )
                    {
                        // Earlier response values are blanked before each send. A null holder is
                        // skipped, not created.
                        MoneyTransferActivity.amountInfo.resultCode = "";
                        MoneyTransferActivity.amountInfo.message = "";
                        MoneyTransferActivity.amountInfo.totalCost = "";
                    }

                    if( MoneyTransferActivity.transferInfo != null )
                    {
                        // Every field is reset to "", so a non-null transferInfo never carries a
                        // null notificationNumber, which TransferConfirmFragment calls length()
                        // on.
                        MoneyTransferActivity.transferInfo.countryId = "";
                        MoneyTransferActivity.transferInfo.transactionType = "";
                        MoneyTransferActivity.transferInfo.accountType = "";
                        MoneyTransferActivity.transferInfo.transactionNumber = "";
                        MoneyTransferActivity.transferInfo.amount = "";
                        MoneyTransferActivity.transferInfo.notificationNumber = "";

                        // Filled only when both spinners have a selection. transferInfo.countryId holds
                        // the country id as text, which TransferConfirmFragment matches against
                        // CountryItem ids.
                        if( form.transactionTypeSpinner.getSelectedItem() != null && form.accountTypeSpinner.getSelectedItem() != null )
                        {
                            MoneyTransferActivity.transferInfo.countryId = "" + form.selectedCountryId;
                            MoneyTransferActivity.transferInfo.accountType = form.accountTypeSpinner.getSelectedItem().toString();
                            MoneyTransferActivity.transferInfo.transactionType = form.transactionTypeSpinner.getSelectedItem().toString();
                            // The amount is read again from amountInput here instead of being
                            // taken from form.selectedAmount.
                            MoneyTransferActivity.transferInfo.amount = form.amountInput.getText().toString();
                            MoneyTransferActivity.transferInfo.transactionNumber = form.selectedTransactionNumber;
                            MoneyTransferActivity.transferInfo.notificationNumber = form.selectedNotificationNumber;
                        }
                    }

                    // With either spinner selection missing, nothing is sent, the dialog is closed
                    // and the task returns null.
                    if( form.transactionTypeSpinner.getSelectedItem() == null || form.accountTypeSpinner.getSelectedItem() == null )
                    {
                        MoneyTransferConnection.progressDialog.dismiss();
                    }
                    else
                    {
                        Logger.log( new Object[0] );

                        // A null notification number is sent as an empty string.
                        if( form.selectedNotificationNumber != null )
                        {
                            // Arguments in order: credentials, country id as text, transaction
                            // type, account type, amount, notification number.
                            NetworkUtil.transfer( (Socket) MoneyTransferActivity.connection.socket, MoneyTransferConnection.userName, MoneyTransferConnection.password, "" + form.selectedCountryId, form.transactionTypeSpinner.getSelectedItem().toString(), form.accountTypeSpinner.getSelectedItem().toString(), form.amountInput.getText().toString(), form.selectedNotificationNumber );
                        }
                        else
                        {
                            NetworkUtil.transfer( (Socket) MoneyTransferActivity.connection.socket, MoneyTransferConnection.userName, MoneyTransferConnection.password, "" + form.selectedCountryId, form.transactionTypeSpinner.getSelectedItem().toString(), form.accountTypeSpinner.getSelectedItem().toString(), form.amountInput.getText().toString(), "" );
                        }
                    }
                }
                else
                {
                    MoneyTransferConnection.progressDialog.dismiss();
                    form.handler.post( new androidx.activity.MoneyTransferRunnable( 24, this ) );
                }

                return null;
            }
        }

        return null;
    }

    @Override
    public final void onPostExecute( Object result )
    {
        switch( mode )
        {
            case 0:
            {
                // The String cast works for both outcomes because result is only "NOT_CONNECTED"
                // or null.
                super.onPostExecute( (String) result );

                // Putting the constant first keeps the null result of a successful run from
                // throwing.
                if( ( "NOT_CONNECTED" ).equals( result ) )
                {
                    // The dialog may already be gone, since doInBackground dismisses it on some
                    // paths, so it is checked for null and isShowing first.
                    if( MoneyTransferConnection.progressDialog != null && MoneyTransferConnection.progressDialog.isShowing() )
                    {
                        MoneyTransferConnection.progressDialog.dismiss();
                    }

                    // Runs on the main thread, so the alert can be shown directly.
                    MoneyTransferInputFragment.showAlert( form, form.getString(R.string.connection_closed_alert));
                }

                break;
            }

            case 1:
            {
                super.onPostExecute( (String) result );

                // Same test as the other modes, written with an explicit null check.
                if( result != null && result.equals( "NOT_CONNECTED" ) )
                {
                    if( MoneyTransferConnection.progressDialog != null && MoneyTransferConnection.progressDialog.isShowing() )
                    {
                        MoneyTransferConnection.progressDialog.dismiss();
                    }

                    MoneyTransferInputFragment.showAlert( form, form.getString(R.string.connection_closed_alert));
                }

                break;
            }

            default:
            {
                super.onPostExecute( (String) result );

                if( ( "NOT_CONNECTED" ).equals( result ) )
                {
                    if( MoneyTransferConnection.progressDialog != null && MoneyTransferConnection.progressDialog.isShowing() )
                    {
                        MoneyTransferConnection.progressDialog.dismiss();
                    }

                    MoneyTransferInputFragment.showAlert( form, form.getString(R.string.connection_closed_alert));
                }
                break;
            }
        }
    }

    @Override
    public final void onPreExecute()
    {
        switch( mode )
        {
            case 0:
            {
                super.onPreExecute();

                // A dialog still showing from an earlier task is closed before the static
                // reference is replaced, so it is not left on screen without a reference.
                if( MoneyTransferConnection.progressDialog != null && MoneyTransferConnection.progressDialog.isShowing() )
                {
                    MoneyTransferConnection.progressDialog.dismiss();
                }

                // form.getActivity() must be non-null, so the form must still be attached when the
                // task starts.
                MoneyTransferConnection.progressDialog = ProgressDialog.show( form.getActivity(), form.getString(R.string.getting_data), form.getString(R.string.please_wait) );
                // Back closes the dialog, but no cancel listener is set here, so the task itself
                // keeps running.
                MoneyTransferConnection.progressDialog.setCancelable( true );
                break;
            }

            case 1:
            {
                super.onPreExecute();

                if( MoneyTransferConnection.progressDialog != null && MoneyTransferConnection.progressDialog.isShowing() )
                {
                    MoneyTransferConnection.progressDialog.dismiss();
                }

                MoneyTransferConnection.progressDialog = ProgressDialog.show( form.getActivity(), form.getString(R.string.getting_data), form.getString(R.string.please_wait) );
                MoneyTransferConnection.progressDialog.setCancelable( true );
                // Mode 1 also marks on the form that a country request was started.
                form.countryRequestStarted = true;
                break;
            }

            default:
            {
                super.onPreExecute();

                // Once sLoading has been set by a mode 0 login, this mode keeps whatever dialog is
                // showing and opens no new one.
                if( MoneyTransferConnection.progressDialog != null && MoneyTransferConnection.progressDialog.isShowing() && !MoneyTransferInputFragment.sLoading )
                {
                    MoneyTransferConnection.progressDialog.dismiss();
                }

                // After the dialog step, the three spinners' positions are saved on the activity.
                // getSelectedItemPosition gives -1 (AdapterView.INVALID_POSITION) for a spinner
                // with no selection.
                if( !MoneyTransferInputFragment.sLoading )
                {
                    MoneyTransferConnection.progressDialog = ProgressDialog.show( form.getActivity(), form.getString(R.string.getting_data), form.getString(R.string.please_wait) );
                    MoneyTransferConnection.progressDialog.setCancelable( true );
                }

                ( (MoneyTransferActivity) form.getActivity() ).selectedCountryIndex = form.countrySpinner.getSelectedItemPosition();
                ( (MoneyTransferActivity) form.getActivity() ).selectedTransactionTypeIndex = form.transactionTypeSpinner.getSelectedItemPosition();
                ( (MoneyTransferActivity) form.getActivity() ).selectedAccountTypeIndex = form.accountTypeSpinner.getSelectedItemPosition();
                break;
            }
        }
    }
}
