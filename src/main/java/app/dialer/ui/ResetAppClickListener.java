package app.dialer.ui;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.appcompat.widget.AppHelpers;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.background.NetworkCarrierChecker;

import com.elvalio.itelmobiledialer.dialer.RootActivity;
import com.elvalio.itelmobiledialer.dialer.SettingsActivity;
import com.elvalio.itelmobiledialer.service.DialerService;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.signalling.StunConnector;
import com.elvalio.itelmobiledialer.util.ResetHelper;

/**
 * Dialog button handler for RootActivity. Action 0 wipes stored state and restarts the app; any
 * other action just closes the activity.
 */
public final class ResetAppClickListener implements DialogInterface.OnClickListener {
    public final int action;
    public final RootActivity activity;

    public ResetAppClickListener(RootActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    public final void onClick(DialogInterface dialog, int which) {
        switch (this.action) {
            case 0:
                RootActivity rootActivity = this.activity;
                boolean active = RootActivity.active;
                ResetHelper.clearAll();
                int settingsMode = SettingsActivity.mode;
                String SIP_SHARED_PREF_APN_SETTINGS = "STUN_INFO_";
                int signalIndex = NetworkCarrierChecker.toSignalIndex(DialerService.networkState);
                // Deletes the cached STUN file for the current operator code. A nonzero signal
                // index adds a suffix built from the index and "_"; index 0 uses the bare name.
                rootActivity.deleteFile(SIP_SHARED_PREF_APN_SETTINGS + rootActivity.preferences.getString("op_code", "") + (signalIndex != 0 ? AppHelpers.numbered(signalIndex, "_") : ""));
                boolean registered = SIPProvider.registered;
                StunConnector.getStunInfo().reset();
                // The activity finishes before the alarm is set. RTC does not wake the device, so
                // on a sleeping device the relaunch fires at the next wake.
                rootActivity.finish();
                // Relaunch the root activity shortly after finishing
                PendingIntent mPendingIntent = PendingIntent.getActivity(rootActivity, 123456, new Intent(rootActivity, RootActivity.class), 335544320);
                ((AlarmManager) rootActivity.getSystemService(Context.ALARM_SERVICE)).set(AlarmManager.RTC, System.currentTimeMillis() + 1000, mPendingIntent);
                StunConnector.getStunInfo().reset();
                // The running engine looks the switch up again for the operator code and registers.
                LocalBroadcastManager.getInstance(rootActivity).sendBroadcast(new Intent(DialerService.GUI_INTENT).putExtra("restart_sip_provider", ""));
                return;
            default:
                this.activity.finish();
                return;
        }
    }
}
