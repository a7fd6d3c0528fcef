/*
 * Background task that submits a recharge and reports the server's numeric result code in a dialog
 * or toast. The constructor sets rechargeType to 1 and prepares an indeterminate progress dialog.
 * onPreExecute shows it, doInBackground either posts a form through submitRecharge (type 2) or
 * delegates to RechargeUtil.processRecharge, and onPostExecute dismisses the dialog and maps the
 * returned Integer to a message. A missing URL, customer ID or PIN, and any caught exception,
 * arrive as -1.
 */
package recharge;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.Toast;

import logging.Logger;

import app.http.message.HttpExecutor;

import org.apache.http.message.BasicNameValuePair;
import com.elvalio.itelmobiledialer.recharge.RechargeByVoucherActivity;
import com.elvalio.itelmobiledialer.util.RechargeUtil;

import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.util.EntityUtils;

import java.util.ArrayList;

import app.dialer.ui.DialogItemClickListener;


import app.http.BaseEntityRequest;
import app.http.PostRequest;

public final class RechargeTask extends AsyncTask {
    public final RechargeUtil rechargeUtil;
    /**
     * Holds the latest alert from showAlert; each call replaces it.
     */
    public AlertDialog alertDialog;
    public final String requestUrl;
    public final String customerId;
    public final String pin;
    /**
     * Created in the constructor on the recharge activity, so rechargeUtil.activity must be a
     * RechargeByVoucherActivity.
     */
    public final ProgressDialog progressDialog;
    /**
     * 2 selects the form post in doInBackground, while 1, 3 and 4 pick different wording in
     * onPostExecute.
     */
    public final int rechargeType;

    @Override
    public final void onPreExecute() {
        Logger.debug(new Object[0]);
        this.progressDialog.setMessage("One Moment...");
        this.progressDialog.show();
    }

    @Override
    public final void onPostExecute(Object result) {
        // The cast happens before the switch, so a different activity type throws here even for
        // results that only show an alert.
        RechargeByVoucherActivity rechargeByVoucherActivity = (RechargeByVoucherActivity) this.rechargeUtil.activity;
        // Dismissing only while showing avoids a second dismiss of a dialog already gone.
        if (this.progressDialog.isShowing()) {
            this.progressDialog.dismiss();
        }
        // Unboxing is safe from null because doInBackground always returns a boxed int.
        switch (((Integer) result).intValue()) {
            // -1 is the background step's default for errors and missing inputs; type 4 words it
            // as a balance transfer.
            case -1:
                if (this.rechargeType == 1) {
                    showAlert("Error", "Recharge Failed");
                    return;
                } else if (this.rechargeType == 4) {
                    showAlert("Error", "Balance transfer Failed");
                    return;
                } else {
                    showAlert("Error", "Recharge Failed");
                    return;
                }
            case 0:
                showAlert("Success", "Recharge Successful");
                return;
            // 118 counts as success, worded per rechargeType; types other than 1, 3 and 4 show
            // nothing.
            case 118:
                if (this.rechargeType == 1) {
                    showAlert("Success", "Recharge Successful");
                    return;
                } else if (this.rechargeType == 4) {
                    showAlert("Success", "Balance transfer Successful");
                    return;
                } else if (this.rechargeType == 3) {
                    showAlert("Success", "Recharge by pin Successful");
                    return;
                } else {
                    return;
                }
            case 101:
                showAlert("Error", "Recharge Failed, Internal server error");
                return;
            case 103:
                showAlert("Error", "Recharge Failed, Invalid User");
                return;
            case 105:
                showAlert("Error", "Recharge Failed, Insufficient Parameter");
                return;
            case 108:
                showAlert("Error", "Recharge Failed, Invalid password");
                return;
            case 109:
                showAlert("Error", "Recharge Failed, Invalid User");
                return;
            // 110 shows no message, though the progress dialog is already gone.
            case 110:
                return;
            case 114:
                showAlert("Error", "Recharge Failed, Invalid parameter");
                return;
            case 119:
                showAlert("Error", "Recharge Failed, Invalid Information");
                return;
            case 120:
                if (this.rechargeType == 1) {
                    showAlert("Error", "Recharge Failed, Payment Failure");
                    return;
                } else if (this.rechargeType == 4) {
                    showAlert("Error", "Balance transfer Failed, Payment Failure");
                    return;
                } else if (this.rechargeType == 3) {
                    showAlert("Error", "Recharge by pin failed");
                    return;
                } else {
                    showAlert("Error", "Recharge Failed, Payment Failure");
                    return;
                }
            // 121 and 122 use short toasts on the activity instead of an alert.
            case 121:
                Toast.makeText(rechargeByVoucherActivity, "Number of Recharge count not within valid range", Toast.LENGTH_SHORT).show();
                return;
            case 122:
                Toast.makeText(rechargeByVoucherActivity, "Recharge History found", Toast.LENGTH_SHORT).show();
                return;
            case 123:
                showAlert("Error", "Recharge Failed, Amount Mismatch");
                return;
            case 124:
                showAlert("Error", "Recharge Failed, Currency Mismatch");
                return;
            case 125:
                showAlert("Error", "Recharge Failed, Duplicate Request");
                return;
            case 130:
                showAlert("Error", "Recharge Failed, Incomplete Payment");
                return;
            case 131:
                showAlert("Error", "Recharge Failed, Transaction was cancelled");
                return;
            case 132:
                showAlert("Error", "Recharge Failed, Payment refused by aquirer");
                return;
            case 133:
                showAlert("Error", "Recharge Failed, Uncertain Payment");
                return;
            // Unlisted codes fall back to the same type-dependent failure text as -1.
            default:
                if (this.rechargeType == 1) {
                    showAlert("Error", "Recharge Failed");
                    return;
                } else if (this.rechargeType == 4) {
                    showAlert("Error", "Balance transfer Failed");
                    return;
                } else {
                    showAlert("Error", "Recharge Failed");
                    return;
                }
        }
    }

    /**
     * Stores the request values and builds the progress dialog without showing it; tasks made here
     * always have rechargeType 1.
     */
    public RechargeTask(RechargeUtil rechargeUtil, String requestUrl, String customerId, String pin) {
        this.rechargeUtil = rechargeUtil;
        Logger.debug(new Object[0]);
        this.requestUrl = requestUrl;
        this.customerId = customerId;
        this.pin = pin;
        this.rechargeType = 1;
        this.progressDialog = new ProgressDialog((RechargeByVoucherActivity) rechargeUtil.activity);
        this.progressDialog.setIndeterminate(true);
        this.progressDialog.setTitle("Processing");
    }

    @Override
    public final Object doInBackground(Object[] params) {
        String[] strings = (String[]) params;
        int result = -1;
        // A null URL, customer ID or PIN skips the request and returns -1.
        if (this.requestUrl != null && this.customerId != null && this.pin != null) {
            try {
                // Type 2 reads amount from element 0, transaction reference from 1, currency from
                // 2 and payment type from 3 of the execute arguments.
                if (this.rechargeType == 2) {
                    Logger.debug(new Object[0]);
                    // arguments: amount, currency, payment type, transaction reference
                    result = submitRecharge(this.customerId, strings[0], strings[2], strings[3], strings[1]);
                    Logger.info();
                } else {
                    // An exception from either path is printed and leaves result at -1.
                    result = RechargeUtil.processRecharge(this.rechargeUtil, this.requestUrl, this.customerId, this.pin);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return Integer.valueOf(result);
    }

    /**
     * Posts a URL-encoded form of customer ID, payment type, transaction reference, amount and
     * currency to requestUrl, and parses the trimmed response body as the result code; any
     * exception, including a non-numeric body, is logged and gives -1.
     */
    public final int submitRecharge(String customerId, String amount, String currency, String paymentType, String transactionRef) {
        Logger.info(new Object[0]);
        try {
            HttpExecutor httpExecutor = new HttpExecutor(null);
            BaseEntityRequest postRequest = new PostRequest(this.requestUrl);
            ArrayList fields = new ArrayList(1);
            fields.add(new BasicNameValuePair("CustomerID", customerId));
            fields.add(new BasicNameValuePair("paymentType", paymentType));
            fields.add(new BasicNameValuePair("Transaction_Ref", transactionRef));
            fields.add(new BasicNameValuePair("Amount", amount));
            fields.add(new BasicNameValuePair("Currency", currency));
            // A null charset makes UrlEncodedFormEntity use its default encoding.
            postRequest.entity = new UrlEncodedFormEntity(fields, (String) null);
            // The whole response body is read and trimmed, so a body of " 118\n" becomes code 118.
            return Integer.parseInt(EntityUtils.toString(httpExecutor.execute(postRequest).getEntity()).trim());
        } catch (Exception e) {
            Logger.error(new Object[]{e});
        }
        return -1;
    }

    /**
     * The alert cannot be cancelled with back, so it closes through its single Ok button, whose
     * listener gets action 1 and this task.
     */
    public final void showAlert(String title, String message) {
        this.alertDialog = new AlertDialog.Builder((RechargeByVoucherActivity) this.rechargeUtil.activity).setTitle(title).setMessage(message).setCancelable(false).setPositiveButton("Ok", new DialogItemClickListener(1, this)).create();
        this.alertDialog.show();
    }
}
