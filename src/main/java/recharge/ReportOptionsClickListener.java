/*
 * Click listener that opens RechargeOptionsActivity from the recharge report screen.
 */
package recharge;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.elvalio.itelmobiledialer.recharge.RechargeOptionsActivity;
import com.elvalio.itelmobiledialer.recharge.RechargeReportActivity;

public final class ReportOptionsClickListener implements View.OnClickListener {
    public final RechargeReportActivity reportActivity;

    public ReportOptionsClickListener(RechargeReportActivity rechargeReportActivity) {
        this.reportActivity = rechargeReportActivity;
    }

    @Override
    public void onClick(View view) {
        Context applicationContext = reportActivity.getApplicationContext();
        // The application context only names the target component, while starting through the
        // activity keeps the new screen in the activity's task.
        reportActivity.startActivity(new Intent(applicationContext, RechargeOptionsActivity.class));
    }
}
