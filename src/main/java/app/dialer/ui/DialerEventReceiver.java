/*
 * Handles broadcasts by kind; only kind 3 changes any state, by setting the static
 * DialerService.broadcastReceived flag. Every other kind reads the intent's extras, and kind 2
 * also checks for the show_tab_notification key, but the results are discarded.
 */
package app.dialer.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BaseBundle;

import com.elvalio.itelmobiledialer.service.DialerService;

public final class DialerEventReceiver extends BroadcastReceiver {
    public final int kind;

    public DialerEventReceiver(int kind) {
        super();
        this.kind = kind;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {

        switch (this.kind) {
            // Every kind except 1 and 3 calls getExtras without a null check, so a null intent
            // throws NullPointerException there.
            case 0:
                intent.getExtras();
                return;
            case 1:
                if (intent != null) {
                    intent.getExtras();
                }
                return;
            case 2:
                BaseBundle extras = intent.getExtras();
                if (extras != null) {
                    extras.containsKey("show_tab_notification");
                }
                return;
            case 3:
                // The flag is static, so it is shared across all receivers and does not depend on
                // the intent's contents.
                DialerService.broadcastReceived = true;
                return;
            case 4:
                intent.getExtras();
                return;
            case 5:
                intent.getExtras();
                return;
            case 6:
                intent.getExtras();
                return;
            default:
                intent.getExtras();
        }

    }
}
