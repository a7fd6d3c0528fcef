package app.moneytransfer;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.widget.x_2;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.h_2;
import androidx.profileinstaller.b_2;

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
                if (intent.getAction().equals("login_success_action")) {
                    String[] transactionIds = DialerStore.getInstance(this.activity).getPendingTransactionIds();
                    if (transactionIds.length > 0) {
                        this.activity.requestTransactionStatus(transactionIds);
                    } else {
                        b_2.n.dismiss();
                    }
                    ArrayList countryList = (ArrayList) MoneyTransferActivity.connection.d;
                    if (countryList != null) {
                        this.activity.countryList.addAll(countryList);
                    }
                } else if (intent.getAction().equals("counrty_list_action")) {
                    b_2.n.dismiss();
                    if (this.activity.countryList != null) {
                        this.activity.countryList.clear();
                        this.activity.countryList.addAll((ArrayList) MoneyTransferActivity.connection.d);
                    } else {
                        this.activity.countryList = (ArrayList) MoneyTransferActivity.connection.d;
                    }
                    this.activity.showCountryList();
                } else if (intent.getAction().equals("amount_action")) {
                    b_2.n.dismiss();
                    MoneyTransferInputFragment.amountRequestPending = false;
                    MoneyTransferActivity.amountInfo = (h_2) MoneyTransferActivity.connection.f;
                    if ("0".equals(MoneyTransferActivity.amountInfo.b)) {
                        Object[] logArgs = new Object[1];
                        logArgs[0] = this.activity.confirmFragment.isAdded();
                        Logger.info(logArgs);
                        try {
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
                    } else if (((String) MoneyTransferActivity.amountInfo.c).length() > 0) {
                        MoneyTransferActivity.showMessageDialog(this.activity, (String) MoneyTransferActivity.amountInfo.c, false);
                    } else {
                        String resultCode = (String) MoneyTransferActivity.amountInfo.b;
                        String message;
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
                    b_2.n.dismiss();
                    if (MoneyTransferActivity.connection.g == null || MoneyTransferActivity.transferInfo == null) {
                        MoneyTransferActivity.connection.a();
                        return;
                    }
                    if (!((TransferResult) MoneyTransferActivity.connection.g).transactionId.equals("")) {
                        String currency = "";
                        try {
                            currency = (String) ((BankListInfo) MoneyTransferActivity.connection.e).currency;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        int transactionId = Integer.parseInt(((TransferResult) MoneyTransferActivity.connection.g).transactionId);
                        String number = (String) MoneyTransferActivity.transferInfo.d;
                        String amount = (String) MoneyTransferActivity.transferInfo.e + " " + currency;
                        int status = Integer.parseInt(((TransferResult) MoneyTransferActivity.connection.g).status);
                        long now = System.currentTimeMillis();

                        if (!((String) MoneyTransferActivity.transferInfo.d).equals("")) {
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
                                    .updateMobileMoneyStatus(Integer.parseInt(((TransferResult) MoneyTransferActivity.connection.g).transactionId),
                                    Integer.parseInt(((TransferResult) MoneyTransferActivity.connection.g).status));
                        }
                    }
                    Logger.debug(new Object[0]);
                    if (Integer.parseInt(((TransferResult) MoneyTransferActivity.connection.g).status) != 2 && TransferConfirmFragment.progressDialog != null) {
                        TransferConfirmFragment.progressDialog.dismiss();
                        TransferConfirmFragment.progressDialog = null;
                        MoneyTransferActivity.transactionInProgress = false;
                        MoneyTransferActivity.connection.a();
                        MoneyTransferActivity.showMessageDialog(this.activity, ((TransferResult) MoneyTransferActivity.connection.g).message, true);
                    }
                    MoneyTransferActivity.amountInfo.b = "";
                    MoneyTransferActivity.amountInfo.c = "";
                    MoneyTransferActivity.amountInfo.d = "";
                    MoneyTransferActivity.connection.d = null;
                    MoneyTransferActivity.connection.e = null;
                    MoneyTransferActivity.connection.f = null;
                    MoneyTransferActivity.connection.g = null;
                    x_2 transferDetails = MoneyTransferActivity.transferInfo;
                    transferDetails.a = "";
                    transferDetails.b = "";
                    transferDetails.c = "";
                    transferDetails.d = "";
                    transferDetails.e = "";
                    transferDetails.f = "";
                }
                return;
            default:
                Bundle extras = intent.getExtras();
                if (extras != null && extras.containsKey("exit")) {
                    this.activity.finish();
                }
                return;
        }
    }
}
