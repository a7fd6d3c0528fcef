/*
 * Handles RootActivity alert buttons by action. Action 0 opens SettingsActivity for a result,
 * tagged with started_from root_empty_alert. Action 1 sets DialerService.proceedAnyway and
 * continues start-up. Any other value opens Wi-Fi settings and marks wifiSettingsOpened on the
 * activity.
 */
package app.dialer.ui;

import android.content.DialogInterface;
import android.content.Intent;

import com.elvalio.itelmobiledialer.dialer.RootActivity;
import com.elvalio.itelmobiledialer.dialer.SettingsActivity;
import com.elvalio.itelmobiledialer.service.DialerService;

public final class RootAlertClickListener implements DialogInterface.OnClickListener {
    public final int action;
    public final RootActivity activity;

    public RootAlertClickListener(RootActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    public final void onClick(DialogInterface dialog, int which) {
        switch (this.action) {
            case 0:
                RootActivity rootActivity = this.activity;
                Intent setting = new Intent(rootActivity, SettingsActivity.class);
                setting.putExtra("started_from", "root_empty_alert");
                rootActivity.startActivityForResult(setting, 100010);
                return;
            case 1:
                // The static flag is set before continueStartup runs, so any code it reaches
                // already sees proceedAnyway as true.
                DialerService.proceedAnyway = true;
                this.activity.continueStartup();
                return;
            default:
                this.activity.startActivity(new Intent("android.settings.WIFI_SETTINGS"));
                this.activity.wifiSettingsOpened = true;
                return;
        }
    }
}
