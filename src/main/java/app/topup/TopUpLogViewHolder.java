package app.topup;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Plain holder for one contact row's views. All fields are public and are set by the caller.
 */
public final class TopUpLogViewHolder {
    public int typeIndex;
    public TextView timeView;
    public TextView durationView;
    public TextView statusView;
    public ImageView iconView;
    public TextView nameView;
    public TextView numberView;
}
