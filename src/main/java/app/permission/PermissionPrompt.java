/*
 * Opens this app's page in the system settings once a permission-rationale dialog is confirmed.
 * One method opens the notification settings and the other the app details page; both identify the
 * app by its package name.
 */
package app.permission;

import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import androidx.appcompat.app.AppCompatActivity;

/** What a confirmed permission-rationale dialog opens: the app's notification or details settings. */
public final class PermissionPrompt {

    public static void onNotificationConfirmed(AppCompatActivity activity) {
        activity.startActivity(new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                .putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName()));
    }

    public static void onDefaultConfirmed(AppCompatActivity activity) {
        // The details screen takes the app as a "package:" URI built from the package name, not as
        // an extra.
        activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null)));
    }
}
