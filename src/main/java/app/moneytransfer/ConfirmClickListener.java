/*
 * Dismisses a dialog and then sends the user on according to kind and refresh. Kind 0 treats
 * target as the activity; any other kind treats it as the confirm fragment and reaches the
 * activity through it.
 */
package app.moneytransfer;

import android.content.DialogInterface;

import com.elvalio.itelmobiledialer.mobilemoney.MoneyTransferActivity;

public final class ConfirmClickListener implements DialogInterface.OnClickListener {

    public final int kind;
    public final Object target;
    public final boolean refresh;

    public ConfirmClickListener(Object target, boolean refresh, int kind) {
        this.kind    = kind;
        this.target  = target;
        this.refresh = refresh;
    }

    public final void onClick(DialogInterface dialogInterface, int which) {
        switch (this.kind) {
            case 0:
                dialogInterface.dismiss();
                // With kind 0, refresh false only dismisses, while true also restarts the
                // transfer.
                if (this.refresh) {
                    ((MoneyTransferActivity) this.target).restartTransfer();
                    return;
                }
                return;
            default:
                TransferConfirmFragment transferConfirmFragment = (TransferConfirmFragment) this.target;
                dialogInterface.dismiss();
                // Here refresh chooses between going back to the country list and restarting the
                // whole transfer.
                if (this.refresh) {
                    ((MoneyTransferActivity) transferConfirmFragment.getActivity()).showCountryList();
                } else {
                    ((MoneyTransferActivity) transferConfirmFragment.getActivity()).restartTransfer();
                }
        }

    }
}
