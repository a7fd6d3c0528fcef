/*
 * Holder for a More page row; MenuAdapter.onCreateViewHolder fills titleView and iconView after
 * construction, so they are null until then.
 */
package app.dialer.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public final class MenuViewHolder extends RecyclerView.ViewHolder {

    public TextView titleView;
    public ImageView iconView;

    public MenuViewHolder(View view) {
        super(view);
    }
}
