package app.topup;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Plain holder for one top-up log row's views. All fields are public and are set by the caller;
 * header rows set only timeView.
 */
public final class TopUpLogViewHolder {
    public int viewType;
    public TextView nameView;
    public TextView timeView;
    public TextView amountView;
    public ImageView iconView;
    public TextView statusView;
    public TextView numberView;
}
