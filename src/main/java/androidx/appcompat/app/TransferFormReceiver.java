package androidx.appcompat.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.profileinstaller.MoneyTransferConnection;

import app.moneytransfer.MoneyTransferInputFragment;
import app.moneytransfer.TransferTask;

/** Receivers of the app. 10: the transfer form's answers (bank list, countries, quote retry). */
public final class TransferFormReceiver extends BroadcastReceiver {
    public final int kind;
    public final Object target;

    public TransferFormReceiver(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        MoneyTransferInputFragment form = (MoneyTransferInputFragment) this.target;
        String action = intent.getAction();
        if ("bank_list_action".equals(action)) {
            if (MoneyTransferConnection.progressDialog != null) {
                MoneyTransferConnection.progressDialog.dismiss();
            }
            form.loadTransactionTypes();
        } else if ("counrty_list_action".equals(action)) {
            form.loadCountries(0);
        } else if ("retry_amount_request_action".equals(action)) {
            // Logged in for the quote: send it; its dialog is the login's, so the flag ends here.
            new TransferTask(form, 2).execute(new Void[0]);
            MoneyTransferInputFragment.sLoading = false;
        }
    }
}
