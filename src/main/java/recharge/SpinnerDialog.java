/*
 * ProgressDialog subclass that adds only its own type, which DialogToggleRunnable casts to.
 */
package recharge;

import android.app.ProgressDialog;
import android.content.Context;

public final class SpinnerDialog extends ProgressDialog {
    public SpinnerDialog(Context context) {
        super(context);
    }
}
