package app.moneytransfer;

import android.content.DialogInterface;

public final class DismissClickListener implements DialogInterface.OnClickListener {

    public final int kind;

    public DismissClickListener(int i) {
        kind = i;
    }

    public DismissClickListener(MoneyTransferInputFragment moneyTransferInputFragment) {
        kind = 1;
    }

    private void doNothing(DialogInterface dialogInterface, int i) {
    }

    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (kind) {
            case 0:
                dialogInterface.dismiss();
                return;
            case 1:
                dialogInterface.dismiss();
                return;
            case 2:
                dialogInterface.dismiss();
                return;
            default:
                return;
        }
    }
}
