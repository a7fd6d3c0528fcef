/*
 * Row holder that InviteFriendsAdapter keeps as a view tag: the row's widgets and its contact id.
 */
package app.dialer.ui;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

public final class ContactViewHolder{

    public long contactId;
    public TextView nameView;
    public CheckBox checkBox;
    public ImageView imageView;
}
