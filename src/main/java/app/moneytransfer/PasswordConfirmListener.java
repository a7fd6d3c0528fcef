/*
 * Checks the entered password against the one stored in the MobileDialer preferences. On a match
 * it closes the password dialog, shows a blocking progress dialog, marks a transaction in
 * progress, schedules a runnable 60 seconds later and starts the background transfer job. A
 * mismatch marks the field as an error, and a dropped connection closes the dialog and shows a
 * not-connected message.
 */
package app.moneytransfer;

import android.app.ProgressDialog;
import android.view.View;

import androidx.activity.MoneyTransferRunnable;

import com.mxtone.m87282.R;
import com.elvalio.itelmobiledialer.mobilemoney.MoneyTransferActivity;

import app.jobservice.JobTaskRunner;

public final class PasswordConfirmListener implements View.OnClickListener {
    public final TransferConfirmFragment fragment;

    public PasswordConfirmListener(TransferConfirmFragment fragment) {
        this.fragment = fragment;
    }

    public void onClick(View view) {
        String message;
        if (MoneyTransferActivity.connection.isConnected()) {
            if (this.fragment.confirmationPassword.getText().toString().equals(this.fragment.getActivity().getSharedPreferences("MobileDialer", 0).getString("password", ""))) {
                this.fragment.passwordDialog.dismiss();
                message = this.fragment.getString(R.string.your_transaction_is_processing);
                // The progress dialog is kept in a static field so that the result receiver can
                // dismiss it and set it to null when the transfer reply arrives.
                TransferConfirmFragment.progressDialog = ProgressDialog.show(this.fragment.getActivity(), "", "", true);
                TransferConfirmFragment.progressDialog.setMessage(message);
                MoneyTransferActivity.transactionInProgress = true;
                this.fragment.handler.postDelayed(new MoneyTransferRunnable(22, this), 60000L);
                new JobTaskRunner(1, this.fragment).execute(new Void[0]);
                return;
            }
            this.fragment.errorMessageHolder.setText(R.string.password_is_not_correct);
            this.fragment.confirmationPassword.setBackgroundResource(R.drawable.edit_text_background_error);
            return;
        }
        this.fragment.passwordDialog.dismiss();
        TransferConfirmFragment.showMessageDialog(this.fragment, this.fragment.getString(R.string.not_connected_to_server), true);
    }
}
