/*
 * Click handler for the transfer report screen: action 0 logs and runs a SocketTask for the
 * hosting MoneyTransferActivity, and any other action reads pending transaction ids from
 * DialerStore and hands them to the activity's checkPendingTransactions.
 */
package app.moneytransfer;

import android.view.View;

import app.db.DialerStore;
import logging.Logger;

import com.elvalio.itelmobiledialer.mobilemoney.MoneyTransferActivity;

public final class MoneyTransferClickListener implements View.OnClickListener {
    public final int action;
    public final MoneyTransferReportFragment fragment;

    public MoneyTransferClickListener(MoneyTransferReportFragment fragment, int action) {
        super();
        this.action = action;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        switch (this.action) {
            case 0:
                MoneyTransferActivity transferActivity = (MoneyTransferActivity) fragment.getActivity();
                Logger.log(new Object[0]);
                (new SocketTask(transferActivity, 0)).execute(new Void[0]);
                return;
            default:
                String[] trxIds = DialerStore.getInstance(this.fragment.getActivity()).getPendingTransactionIds();
                // Does nothing when no id is pending or the activity already flags a request as
                // running; awaitingLogin is raised before the check starts.
                if (trxIds.length > 0 && !MoneyTransferActivity.isRequestRunning) {
                    MoneyTransferReportFragment.awaitingLogin = true;
                    ((MoneyTransferActivity) this.fragment.getActivity()).checkPendingTransactions(trxIds);
                }

                return;
        }
    }
}
