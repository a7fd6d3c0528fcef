/*
 * Closes the confirmation screen by passing a click to the hosting activity's back handling, as if
 * Back were pressed.
 */
package app.moneytransfer;

import android.view.View;

public final class BackClickListener implements View.OnClickListener {
    public final TransferConfirmFragment fragment;

    public BackClickListener(TransferConfirmFragment fragment) {
        this.fragment = fragment;
    }

    public void onClick(View view) {
        this.fragment.getActivity().onBackPressed();
    }
}
