/*
 * Caches one log row's or date header's child views; viewType records which kind the holder was
 * built for.
 */
package app.moneytransfer;

import android.widget.ImageView;
import android.widget.TextView;

public final class LogViewHolder {
    public TextView statusView;
    public ImageView contactImage;
    public TextView amountView;
    public TextView nameView;
    public TextView numberView;
    public TextView timeView;

    public int viewType;
}
