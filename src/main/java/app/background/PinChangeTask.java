/*
 * Runnable built with the outcome of a PIN change plus the new username and password. On failure
 * it shows an error toast. On success it shows a toast and stores the pair in the service's
 * preferences, but only if they differ from what is already stored.
 */
package app.background;

import android.widget.Toast;

import com.elvalio.itelmobiledialer.service.DialerService;

public final class PinChangeTask implements Runnable {
    public final DialerService service;
    public final boolean pinChanged;
    public final String username;
    public final String password;
    public PinChangeTask( DialerService dialerService, boolean pinChanged, String username, String password) {
        service = dialerService;
        this.pinChanged = pinChanged;
        this.username = username;
        this.password = password;
    }

    @Override
    public final void run() {
        if (pinChanged) {
            // The success toast and the saved credentials happen only when the username or the
            // password differs from the stored one.
            if (!service.getUserName().equals(username)
                    || !password.equals(service.preferences.getString("password", ""))) {
                Toast.makeText(service, "Your pin is successfully changed.", Toast.LENGTH_LONG).show();
                // commit() writes synchronously and its boolean result is ignored. Both keys are
                // written in one edit, so they change together.
                service.preferences.edit().putString("username", username).putString("password", password).commit();
            }
        } else {
            Toast.makeText(service, "Pin information is not valid. Please check.", Toast.LENGTH_LONG).show();
        }
    }
}
