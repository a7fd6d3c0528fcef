/*
 * Saves the language chosen in settings and restarts the app so the choice takes effect. The list
 * position is committed to preferences first. An alarm then relaunches RootActivity 100 ms later,
 * and the process exits.
 */
package app.dialer.ui;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.elvalio.itelmobiledialer.dialer.RootActivity;
import com.elvalio.itelmobiledialer.dialer.SettingsActivity;

public final class LanguageChangeClickListener implements DialogInterface.OnClickListener {

    public final SettingsActivity activity;
    public final int languagePosition;

    public LanguageChangeClickListener(SettingsActivity activity, int languagePosition) {
        this.activity = activity;
        this.languagePosition = languagePosition;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.preferences.edit().putInt("language_iso_position", languagePosition).commit();
        // Schedule a restart and exit so the new language is applied
        PendingIntent pendingIntent = PendingIntent.getActivity(activity, 123456, new Intent(activity, RootActivity.class), PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        ((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE)).set(AlarmManager.RTC, System.currentTimeMillis() + 100, pendingIntent);
        // commit, rather than apply, is needed above because the process ends here, before an
        // asynchronous write could finish.
        System.exit(0);
    }
}
