/*
 * Cancel listener that does nothing, so cancelling its dialog runs no extra code.
 */
package app.dialer.ui;

import android.content.DialogInterface;

public final class EmptyCancelListener implements DialogInterface.OnCancelListener {
    
    @Override
    public final void onCancel(DialogInterface dialog) {
    }
}
