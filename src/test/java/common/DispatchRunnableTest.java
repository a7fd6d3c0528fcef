/*
 * Checks that DispatchRunnable, run with kind 7 on a created DialerService, starts the service
 * dialog with the given text.
 */
package common;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.elvalio.itelmobiledialer.dialogues.DialogActivity;
import com.elvalio.itelmobiledialer.service.DialerService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DispatchRunnableTest {
    /** Kind 7: the switch's "country not allowed" opens the service dialog from the service, in a new task. */
    @Test
    public void countryNotAllowedOpensTheServiceDialog() {
        org.robolectric.android.controller.ServiceController<DialerService> controller = Robolectric.buildService(DialerService.class).create();
        DialerService service = controller.get();
        // run is called directly on the test thread, so the activity start is recorded before the
        // next line reads it.
        new DispatchRunnable(7, service, "Not in your country").run();
        Intent started = shadowOf(service).getNextStartedActivity();
        assertEquals(DialogActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(DialogActivity.DialogType.COUNTRY_NOT_ALLOWED, started.getSerializableExtra("KEY_DIALOG_TYPE"));
        assertEquals("Not in your country", started.getStringExtra("KEY_DIALOG_MESSAGE"));
        // A service has no task of its own, so starting an activity from it needs
        // FLAG_ACTIVITY_NEW_TASK; the mask tests that bit whatever other flags are set.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
        // Destroying the controller ends the service lifecycle that create began.
        controller.destroy();
    }
}
