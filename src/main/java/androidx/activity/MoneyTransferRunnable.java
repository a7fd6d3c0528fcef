/*
 * Shows the money-transfer screens' error and status messages for a numeric code when posted. run
 * switches on code, casts target to the type that code expects, and takes the activity or fragment
 * from it. Codes 22 and 23 first close the shared progress dialog and clear the transaction flag
 * through closeProgress. If target is not the type its code expects, run throws a
 * ClassCastException.
 */
package androidx.activity;

import app.jobservice.JobTaskRunner;
import app.moneytransfer.MoneyTransferReportFragment;
import app.moneytransfer.MoneyTransferInputFragment;
import app.moneytransfer.PasswordConfirmListener;
import app.moneytransfer.StatusRequestTask;
import app.moneytransfer.SocketTask;
import app.moneytransfer.TransferConfirmFragment;
import app.moneytransfer.TransferTask;

import com.elvalio.itelmobiledialer.mobilemoney.MoneyTransferActivity;
import com.mxtone.m87282.R;

/**
 * Money-transfer runnables posted to the main thread. 18 to 21: no connection for a status check or
 * login; 22: the transfer confirmation timed out; 23: no connection to send the transfer; 24: no
 * connection for the quote.
 */
public final class MoneyTransferRunnable implements Runnable {
    public final int code;
    public final Object target;

    public MoneyTransferRunnable(int code, Object target) {
        this.code = code;
        this.target = target;
    }

    @Override
    public void run() {
        switch (this.code) {
            case 18:
            case 19:
            case 20:
            case 21: {
                // Either a StatusRequestTask or a SocketTask may carry the activity; any other
                // target fails the SocketTask cast.
                MoneyTransferActivity activity = this.target instanceof StatusRequestTask ? ((StatusRequestTask) this.target).activity : ((SocketTask) this.target).activity;
                // With the flag false, later login answers in MoneyTransferConnection.handlePacket
                // no longer take the login-success route.
                MoneyTransferReportFragment.awaitingLogin = false;
                MoneyTransferActivity.showMessageDialog(activity, activity.getString(R.string.not_connected_to_server), false);
                return;
            }
            case 22: {
                TransferConfirmFragment fragment = ((PasswordConfirmListener) this.target).fragment;
                // Nothing is shown once the transaction has ended or the fragment is detached,
                // where getString would throw.
                if (!MoneyTransferActivity.transactionInProgress || fragment.getActivity() == null) {
                    return;
                }
                closeProgress();
                TransferConfirmFragment.showMessageDialog(fragment, fragment.getString(R.string.your_transaction_is_processing), false);
                return;
            }
            case 23: {
                TransferConfirmFragment fragment = (TransferConfirmFragment) ((JobTaskRunner) this.target).target;
                closeProgress();
                TransferConfirmFragment.showMessageDialog(fragment, fragment.getString(R.string.not_connected_to_server), true);
                return;
            }
            // Code 24 and any other unlisted code expect a TransferTask.
            default: {
                MoneyTransferInputFragment form = ((TransferTask) this.target).form;
                MoneyTransferInputFragment.showAlert(form, form.getString(R.string.connection_closed_alert));
            }
        }
    }

    /**
     * Dismisses the shared dialog at most once by nulling it, and clears transactionInProgress
     * even when no dialog exists.
     */
    private static void closeProgress() {
        if (TransferConfirmFragment.progressDialog != null) {
            TransferConfirmFragment.progressDialog.dismiss();
            TransferConfirmFragment.progressDialog = null;
        }
        MoneyTransferActivity.transactionInProgress = false;
    }
}
