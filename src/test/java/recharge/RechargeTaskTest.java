/*
 * Checks how RechargeTask.onPostExecute turns result codes into a toast, silence or an alert,
 * without running any request.
 */
package recharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.AlertDialog;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.recharge.RechargeByVoucherActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RechargeTaskTest {

    /**
     * Returns the message of the most recent alert dialog, or null when none has been shown.
     */
    static String alertMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null ? null : ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void resultCodesMapToToastsSilenceOrFailure() {
        RechargeByVoucherActivity activity = Robolectric.buildActivity(RechargeByVoucherActivity.class).setup().get();
        // Nothing listens on loopback port 1, but the task is never executed; only its result
        // handler is called.
        RechargeTask task = new RechargeTask(activity.rechargeUtil, "http://127.0.0.1:1/", "1001", "1");

        task.onPostExecute(121);
        assertEquals("Number of Recharge count not within valid range", ShadowToast.getTextOfLatestToast());
        task.onPostExecute(110);
        // No alert has existed yet, so null proves that code 110 showed nothing.
        assertNull(alertMessage());

        task.onPostExecute(118);
        assertEquals("Recharge Successful", alertMessage());
        task.onPostExecute(109);
        assertEquals("Recharge Failed, Invalid User", alertMessage());
        // An unlisted code such as 999 gets the generic failure text.
        task.onPostExecute(999);
        assertEquals("Recharge Failed", alertMessage());
    }
}
