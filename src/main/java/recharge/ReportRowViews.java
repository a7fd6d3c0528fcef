/*
 * Plain holder for the title and detail TextViews of one report row.
 */
package recharge;

import android.widget.TextView;

public final class ReportRowViews {
    public TextView detailView;
    public TextView titleView;
}
