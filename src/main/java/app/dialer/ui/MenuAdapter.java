/*
 * RecyclerView adapter for the More page. onCreateViewHolder inflates morepage_item_layout into a
 * MenuViewHolder, and onBindViewHolder fills it from the MenuEntry at that position. The title,
 * the icon and the whole row each get a MenuClickListener, with modes 0, 1 and 2. Each of those
 * modes runs the entry's action through MorePageActivity.openMenuAction.
 */
package app.dialer.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.mxtone.m87282.R;
import com.elvalio.itelmobiledialer.dialer.MorePageActivity;

import java.util.ArrayList;

/**
 * Shows the More page menu. Every element of items must be a MenuEntry.
 */
public final class MenuAdapter extends RecyclerView.Adapter {
    public final MorePageActivity activity;
    /**
     * Held by reference, not copied; the caller's later changes show only after the usual
     * RecyclerView notify calls.
     */
    public final ArrayList items;

    public MenuAdapter(MorePageActivity activity, ArrayList morePageMenuItemList) {
        super();
        this.activity = activity;
        this.items = morePageMenuItemList;
    }

    @Override
    public final int getItemCount() {
        return this.items.size();
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        MenuViewHolder menuViewHolder = (MenuViewHolder) viewHolder;

        menuViewHolder.titleView.setText(((MenuEntry) this.items.get(position)).title);
        menuViewHolder.iconView.setImageDrawable(this.activity.getResources().getDrawable(((MenuEntry) this.items.get(position)).iconRes));
        // Each listener keeps the position from bind time and looks the entry up by that index
        // when clicked.
        menuViewHolder.titleView.setOnClickListener(new MenuClickListener(this, position, 0));
        menuViewHolder.iconView.setOnClickListener(new MenuClickListener(this, position, 1));
        viewHolder.itemView.setOnClickListener(new MenuClickListener(this, position, 2));
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Inflated with the parent but not attached, so the row gets its layout params while
        // RecyclerView adds it itself.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.morepage_item_layout, viewGroup, false);
        MenuViewHolder viewHolder = new MenuViewHolder(view);
        viewHolder.titleView = view.findViewById(R.id.menu_icon_text);
        viewHolder.iconView = view.findViewById(R.id.menu_icon);
        return viewHolder;
    }
}
