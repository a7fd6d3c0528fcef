/*
 * Turns the shared connection's replies into screen changes. Kind 0 dispatches on the intent
 * action. After login it requests status for pending transactions and loads countries, and a
 * country-list reply refreshes and shows the list. An amount reply either opens the confirm screen
 * or shows an error. A transfer reply records the outcome in the local log, ends the transaction
 * unless the status is 2, and clears the cached reply and request data. Any other kind finishes
 * the activity only when the intent carries an exit extra.
 */
package app.moneytransfer;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.widget.TransferDetails;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.AmountInfo;
import androidx.profileinstaller.MoneyTransferConnection;

import app.db.DialerStore;
import logging.Logger;

import com.mxtone.m87282.R;
import com.elvalio.itelmobiledialer.mobilemoney.MoneyTransferActivity;
import com.elvalio.itelmobiledialer.util.BankListInfo;

import java.util.ArrayList;

public final class TransferResultReceiver extends BroadcastReceiver {

    public final int kind;
    public final MoneyTransferActivity activity;

    public TransferResultReceiver(MoneyTransferActivity activity, int kind) {
        this.kind     = kind;
        this.activity = activity;
    }

    public final void onReceive(Context context, Intent intent) {
        switch (this.kind) {
            case 0:
                Logger.debug(intent.getAction());
                // Pending ids come from the local store. With none, the login progress dialog
                // closes here; otherwise it stays open while their status is requested.
                if (intent.getAction().equals("login_success_action")) {
                    String[] transactionIds = DialerStore.getInstance(this.activity).getPendingTransactionIds();
                    if (transactionIds.length > 0) {
                        this.activity.requestTransactionStatus(transactionIds);
                    } else {
                        MoneyTransferConnection.progressDialog.dismiss();
                    }
                    // This appends rather than replaces, so entries already in the activity's list
                    // stay and repeated logins can duplicate them.
                    ArrayList countryList = (ArrayList) MoneyTransferActivity.connection.countryList;
                    if (countryList != null) {
                        this.activity.countryList.addAll(countryList);
                    }
                } else if (intent.getAction().equals("counrty_list_action")) {
                    MoneyTransferConnection.progressDialog.dismiss();
                    // A null activity list is replaced by the connection's list itself rather than
                    // filled, so both then share one list object.
                    if (this.activity.countryList != null) {
                        this.activity.countryList.clear();
                        this.activity.countryList.addAll((ArrayList) MoneyTransferActivity.connection.countryList);
                    } else {
                        this.activity.countryList = (ArrayList) MoneyTransferActivity.connection.countryList;
                    }
                    this.activity.showCountryList();
                } else if (intent.getAction().equals("amount_action")) {
                    MoneyTransferConnection.progressDialog.dismiss();
                    // Resets the input form's static pending-request flag now that a reply has
                    // arrived.
                    MoneyTransferInputFragment.amountRequestPending = false;
                    MoneyTransferActivity.amountInfo = (AmountInfo) MoneyTransferActivity.connection.amountInfo;
                    // Code 0 leads to the confirm screen. Any other code shows the server message
                    // if it is non-empty, or else a text mapped from the code.
                    if ("0".equals(MoneyTransferActivity.amountInfo.resultCode)) {
                        Object[] logArgs = new Object[1];
                        logArgs[0] = this.activity.confirmFragment.isAdded();
                        Logger.info(logArgs);
                        try {
                            // Switches only when the confirm fragment is not already attached, and
                            // records the current tag as the previous one before switching.
                            if (!this.activity.confirmFragment.isAdded()) {
                                this.activity.previousFragmentTag = this.activity.currentFragmentTag;
                                this.activity.currentFragmentTag  = MoneyTransferActivity.CONFIRM;
                                FragmentManager fragmentManager =
                                    this.activity.getSupportFragmentManager();
                                FragmentTransaction transaction = fragmentManager.beginTransaction();
                                transaction.replace(R.id.mobile_money_page_container, this.activity.confirmFragment, MoneyTransferActivity.CONFIRM);
                                transaction.commit();
                            } else {
                                return;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            return;
                        }
                    } else if (((String) MoneyTransferActivity.amountInfo.message).length() > 0) {
                        MoneyTransferActivity.showMessageDialog(this.activity, (String) MoneyTransferActivity.amountInfo.message, false);
                    } else {
                        String resultCode = (String) MoneyTransferActivity.amountInfo.resultCode;
                        String message;
                        // Known negative codes map to specific messages, so "-9" gives
                        // amount_is_too_high. Any unlisted code, such as "-3", gives
                        // unknown_error.
                        switch (resultCode) {
                            case "-10":
                                message = this.activity.getString(R.string.invalid_amount);
                                break;
                            case "-9":
                                message = this.activity.getString(R.string.amount_is_too_high);
                                break;
                            case "-8":
                                message = this.activity.getString(R.string.amount_is_too_low);
                                break;
                            case "-5":
                                message = this.activity.getString(R.string.agent_rate_not_found);
                                break;
                            case "-4":
                                message = this.activity.getString(R.string.agent_low_balance);
                                break;
                            case "-2":
                                message = this.activity.getString(R.string.low_balance);
                                break;
                            default:
                                message = this.activity.getString(R.string.unknown_error);
                                break;
                        }
                        MoneyTransferActivity.showMessageDialog(this.activity, message, false);
                    }
                } else if (intent.getAction().equals("money_transfer_action")) {
                    MoneyTransferConnection.progressDialog.dismiss();
                    // Without a result or stored transfer details there is nothing to record, so
                    // the connection is closed and the reply ignored, and the cleanup below is
                    // skipped too.
                    if (MoneyTransferActivity.connection.transferResult == null || MoneyTransferActivity.transferInfo == null) {
                        MoneyTransferActivity.connection.disconnect();
                        return;
                    }
                    // Only a non-empty transaction id is logged. The id and status are parsed as
                    // integers, so non-numeric values throw here.
                    if (!((TransferResult) MoneyTransferActivity.connection.transferResult).transactionId.equals("")) {
                        String currency = "";
                        try {
                            // The currency is only a label added to the amount. If the bank list
                            // is absent, the failure is caught and an amount of 50 is stored as
                            // "50 " with no currency.
                            currency = (String) ((BankListInfo) MoneyTransferActivity.connection.bankList).currency;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // These values are captured before the shared fields are cleared further
                        // down.
                        int transactionId = Integer.parseInt(((TransferResult) MoneyTransferActivity.connection.transferResult).transactionId);
                        String number = (String) MoneyTransferActivity.transferInfo.transactionNumber;
                        String amount = (String) MoneyTransferActivity.transferInfo.amount + " " + currency;
                        int status = Integer.parseInt(((TransferResult) MoneyTransferActivity.connection.transferResult).status);
                        long now = System.currentTimeMillis();

                        // A transfer with its own transaction number is inserted as a new log row,
                        // and observers of the log URI are notified. Otherwise the store's status
                        // update is applied by transaction id.
                        if (!((String) MoneyTransferActivity.transferInfo.transactionNumber).equals("")) {
                            DialerStore store = DialerStore.getInstance(this.activity);
                            try {
                                ContentValues contentValues = new ContentValues();
                                contentValues.put("transactionid", Integer.valueOf(transactionId));
                                contentValues.put("number", number);
                                contentValues.put("amount", amount);
                                contentValues.put("date", Long.valueOf(now));
                                contentValues.put("status", Integer.valueOf(status));
                                store.databaseHelper.getWritableDatabase().insert("mobilemoneylog", null, contentValues);
                                store.context.getContentResolver().notifyChange(DialerStore.mobileMoneyLogUri, null);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            DialerStore.getInstance(this.activity)
                                    .updateMobileMoneyStatus(Integer.parseInt(((TransferResult) MoneyTransferActivity.connection.transferResult).transactionId),
                                    Integer.parseInt(((TransferResult) MoneyTransferActivity.connection.transferResult).status));
                        }
                    }
                    Logger.debug(new Object[0]);
                    // Status 2 leaves the processing dialog, connection and in-progress flag
                    // untouched; any other status ends the transaction and shows the server's
                    // message. Setting the dialog to null stops a second reply from repeating
                    // this.
                    if (Integer.parseInt(((TransferResult) MoneyTransferActivity.connection.transferResult).status) != 2 && TransferConfirmFragment.progressDialog != null) {
                        TransferConfirmFragment.progressDialog.dismiss();
                        TransferConfirmFragment.progressDialog = null;
                        MoneyTransferActivity.transactionInProgress = false;
                        MoneyTransferActivity.connection.disconnect();
                        MoneyTransferActivity.showMessageDialog(this.activity, ((TransferResult) MoneyTransferActivity.connection.transferResult).message, true);
                    }
                    // This runs for every transfer reply that passed the null check. It clears the
                    // amount data, drops all cached connection replies and empties the transfer
                    // details so the next transfer starts blank.
                    MoneyTransferActivity.amountInfo.resultCode = "";
                    MoneyTransferActivity.amountInfo.message = "";
                    MoneyTransferActivity.amountInfo.totalCost = "";
                    MoneyTransferActivity.connection.countryList = null;
                    MoneyTransferActivity.connection.bankList = null;
                    MoneyTransferActivity.connection.amountInfo = null;
                    MoneyTransferActivity.connection.transferResult = null;
                    TransferDetails transferDetails = MoneyTransferActivity.transferInfo;
                    transferDetails.countryId = "";
                    transferDetails.transactionType = "";
                    transferDetails.accountType = "";
                    transferDetails.transactionNumber = "";
                    transferDetails.amount = "";
                    transferDetails.notificationNumber = "";
                }
                return;
            default:
                Bundle extras = intent.getExtras();
                // Only the presence of the exit extra matters, not its value.
                if (extras != null && extras.containsKey("exit")) {
                    this.activity.finish();
                }
                return;
        }
    }
}
