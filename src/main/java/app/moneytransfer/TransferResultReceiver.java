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

    public TransferResultReceiver(MoneyTransferActivity moneyTransferActivity, int i) {
        this.kind     = i;
        this.activity = moneyTransferActivity;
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
                        MoneyTransferConnection.progressDialog.dismiss();
                    }
                    ArrayList countryList = (ArrayList) MoneyTransferActivity.connection.countryList;
                    if (countryList != null) {
                        this.activity.countryList.addAll(countryList);
                    }
                } else if (intent.getAction().equals("counrty_list_action")) {
                    MoneyTransferConnection.progressDialog.dismiss();
                    MoneyTransferActivity moneyTransferActivity2 = this.activity;
                    if (moneyTransferActivity2.countryList != null) {
                        moneyTransferActivity2.countryList.clear();
                        ArrayList arrayList2 = this.activity.countryList;
                        arrayList2.addAll((ArrayList) MoneyTransferActivity.connection.countryList);
                    } else {
                        moneyTransferActivity2.countryList = (ArrayList) MoneyTransferActivity.connection.countryList;
                    }
                    this.activity.showCountryList();
                } else if (intent.getAction().equals("amount_action")) {
                    MoneyTransferConnection.progressDialog.dismiss();
                    MoneyTransferInputFragment.amountRequestPending = false;
                    MoneyTransferActivity.amountInfo = (AmountInfo) MoneyTransferActivity.connection.amountInfo;
                    if ("0".equals((String) MoneyTransferActivity.amountInfo.resultCode)) {
                        Object[] logArgs = new Object[1];
                        logArgs[0] = this.activity.confirmFragment.isAdded();
                        Logger.info(logArgs);
                        try {
                            if (!this.activity.confirmFragment.isAdded()) {
                                MoneyTransferActivity moneyTransferActivity3 = this.activity;
                                moneyTransferActivity3.previousFragmentTag = moneyTransferActivity3.currentFragmentTag;
                                moneyTransferActivity3.currentFragmentTag  = "MoneyTransferConfirmFragment";
                                FragmentManager supportFragmentManager =
                                    moneyTransferActivity3.getSupportFragmentManager();
                                FragmentTransaction aVar = supportFragmentManager.beginTransaction();
                                aVar.replace(R.id.mobile_money_page_container, moneyTransferActivity3.confirmFragment, "MoneyTransferConfirmFragment");
                                aVar.commit();
                            } else {
                                return;
                            }
                        } catch (Exception e2) {
                            e2.printStackTrace();
                            return;
                        }
                    } else if (((String) MoneyTransferActivity.amountInfo.message).length() > 0) {
                        MoneyTransferActivity.showMessageDialog(this.activity, (String) MoneyTransferActivity.amountInfo.message, false);
                    } else {
                        String str = (String) MoneyTransferActivity.amountInfo.resultCode;
                        String message;
                        switch (str) {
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
                    if (MoneyTransferActivity.connection.transferResult == null || MoneyTransferActivity.transferInfo == null) {
                        MoneyTransferActivity.connection.disconnect();
                        return;
                    }
                    if (!((TransferResult) MoneyTransferActivity.connection.transferResult).transactionId.equals("")) {
                        String str2 = "";
                        try {
                            str2 = (String) ((BankListInfo) MoneyTransferActivity.connection.bankList).currency;
                        } catch (Exception e3) {
                            e3.printStackTrace();
                        }
                        int parseInt = Integer.parseInt(((TransferResult) MoneyTransferActivity.connection.transferResult).transactionId.concat(""));
                        String str3 = (String) MoneyTransferActivity.transferInfo.transactionNumber;
                        String str4 = (String) MoneyTransferActivity.transferInfo.amount + " " + str2;
                        int parseInt2 = Integer.parseInt(((TransferResult) MoneyTransferActivity.connection.transferResult).status);
                        long currentTimeMillis = System.currentTimeMillis();

                        if (!((String) MoneyTransferActivity.transferInfo.transactionNumber).equals("")) {
                            DialerStore instance = DialerStore.getInstance(this.activity);
                            try {
                                ContentValues contentValues = new ContentValues();
                                contentValues.put("transactionid", Integer.valueOf(parseInt));
                                contentValues.put("number", str3);
                                contentValues.put("amount", str4);
                                contentValues.put("date", Long.valueOf(currentTimeMillis));
                                contentValues.put("status", Integer.valueOf(parseInt2));
                                instance.databaseHelper.getWritableDatabase().insert("mobilemoneylog", null, contentValues);
                                instance.context.getContentResolver().notifyChange(DialerStore.mobileMoneyLogUri, null);
                            } catch (Exception e) {
                                e.printStackTrace();
                            } catch (Throwable th) {
                                throw th;
                            }
                        } else {
                            DialerStore.getInstance(this.activity)
                                    .updateMobileMoneyStatus(Integer.parseInt(((TransferResult) MoneyTransferActivity.connection.transferResult).transactionId),
                                    Integer.parseInt(((TransferResult) MoneyTransferActivity.connection.transferResult).status));
                        }
                    }
                    Logger.debug(new Object[0]);
                    if (Integer.parseInt(((TransferResult) MoneyTransferActivity.connection.transferResult).status) != 2 && TransferConfirmFragment.progressDialog != null) {
                        TransferConfirmFragment.progressDialog.dismiss();
                        TransferConfirmFragment.progressDialog = null;
                        MoneyTransferActivity.transactionInProgress = false;
                        MoneyTransferActivity.connection.disconnect();
                        MoneyTransferActivity moneyTransferActivity5 = this.activity;
                        MoneyTransferActivity.showMessageDialog(moneyTransferActivity5, ((TransferResult) MoneyTransferActivity.connection.transferResult).message, true);
                    }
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
                if (extras != null && extras.containsKey("exit")) {
                    this.activity.finish();
                }
                return;
        }
    }
}
