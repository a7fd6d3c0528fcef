package app.moneytransfer;

import android.content.DialogInterface;

import com.elvalio.itelmobiledialer.mobilemoney.MoneyTransferActivity;

public final class ConfirmClickListener implements DialogInterface.OnClickListener {

    public final int kind;
    public final Object target;
    public final boolean refresh;

    public ConfirmClickListener(Object obj, boolean z, int i) {
        this.kind    = i;
        this.target  = obj;
        this.refresh = z;
    }

    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (this.kind) {
            case 0:
                dialogInterface.dismiss();
                if (this.refresh) {
                    ((MoneyTransferActivity) this.target).restartTransfer();
                    return;
                }
                return;
            default:
                TransferConfirmFragment transferConfirmFragment = (TransferConfirmFragment) this.target;
                dialogInterface.dismiss();
                if (this.refresh) {
                    ((MoneyTransferActivity) transferConfirmFragment.getActivity()).showCountryList();
                } else {
                    ((MoneyTransferActivity) transferConfirmFragment.getActivity()).restartTransfer();
                }
        }

    }
}
