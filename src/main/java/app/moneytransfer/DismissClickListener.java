/*
 * Handles a dialog button by dismissing the dialog for kinds 0, 1 and 2, and does nothing for any
 * other kind.
 */
package app.moneytransfer;

import android.content.DialogInterface;

public final class DismissClickListener implements DialogInterface.OnClickListener {

    public final int kind;

    public DismissClickListener(int kind) {
        this.kind = kind;
    }

    /**
     * Ignores the form argument and fixes kind at 1, so the click just dismisses.
     */
    public DismissClickListener(MoneyTransferInputFragment form) {
        kind = 1;
    }

    private void doNothing(DialogInterface dialogInterface, int i) {
    }

    public final void onClick(DialogInterface dialogInterface, int which) {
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
