/*
 * Opens the password dialog with its input and error text cleared when the shared connection is
 * up; otherwise shows a not-connected message instead.
 */
package app.moneytransfer;

import android.view.View;

import com.mxtone.m87282.R;
import com.elvalio.itelmobiledialer.mobilemoney.MoneyTransferActivity;

public final class ClearAndShowListener implements View.OnClickListener {
    public final TransferConfirmFragment fragment;

    public ClearAndShowListener(TransferConfirmFragment fragment) {
        this.fragment = fragment;
    }

    public void onClick(View view) {
        if (MoneyTransferActivity.connection.isConnected()) {
            this.fragment.passwordDialog.show();
            this.fragment.confirmationPassword.setText("");
            this.fragment.errorMessageHolder.setText("");
            // Restores the normal background, undoing the error look that a wrong password leaves
            // from an earlier attempt.
            this.fragment.confirmationPassword.setBackgroundResource(R.drawable.edit_text_background);
            return;
        }
        TransferConfirmFragment.showMessageDialog(this.fragment, this.fragment.getString(R.string.not_connected_to_server), true);
    }
}
