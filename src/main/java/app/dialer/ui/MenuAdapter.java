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
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        MenuViewHolder menuViewHolder = (MenuViewHolder) viewHolder;

        ((MenuViewHolder) viewHolder).titleView.setText(((MenuEntry) this.items.get(i)).title);
        menuViewHolder.iconView.setImageDrawable(this.activity.getResources().getDrawable(((MenuEntry) this.items.get(i)).iconRes));
        (menuViewHolder.titleView).setOnClickListener(new MenuClickListener(this, i, 0));
        (menuViewHolder.iconView).setOnClickListener(new MenuClickListener(this, i, 1));
        (viewHolder.itemView).setOnClickListener(new MenuClickListener(this, i, 2));
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Uses the parent's layout params without attaching, as RecyclerView adds the view itself.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.morepage_item_layout, viewGroup, false);
        MenuViewHolder viewHolder = new MenuViewHolder(view);
        viewHolder.titleView = view.findViewById(R.id.menu_icon_text);
        viewHolder.iconView = view.findViewById(R.id.menu_icon);
        return viewHolder;
    }
}
