package app.background;

import android.widget.Toast;

import com.elvalio.itelmobiledialer.service.DialerService;

/**
 * Reports the outcome of a pin change and may store the new credentials.
 */
public final class PinChangeTask implements Runnable {
    public final DialerService service;
    public final boolean pinChanged;
    public final String username;
    public final String password;
    public PinChangeTask( DialerService dialerService, boolean z, String str, String str2) {
        service = dialerService;
        pinChanged = z;
        username = str;
        password = str2;
    }

    @Override
    public final void run() {
       DialerService dialerService = service;
        if (pinChanged) {
            // The success toast and the saved credentials happen only when the username or the
            // password differs from the stored one.
            if (!dialerService.getUserName().equals(username)
                    || !password.equals(dialerService.preferences.getString("password", ""))) {
                Toast.makeText(dialerService, "Your pin is successfully changed.", Toast.LENGTH_LONG).show();
                // commit writes synchronously, so the values are persisted before run returns.
                dialerService.preferences.edit().putString("username", username).putString("password", password).commit();
            }
        } else {
            dialerService.getClass();
            Toast.makeText(dialerService, "Pin information is not valid. Please check.", Toast.LENGTH_LONG).show();
        }
    }
}
