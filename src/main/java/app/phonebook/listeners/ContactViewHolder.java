/*
 * Keeps the views of one contact list row together with whether its header is shown.
 */
package app.phonebook.listeners;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class ContactViewHolder
{
    public TextView nameView;
    public TextView headerText;
    public ImageView photoView;
    public LinearLayout headerLayout;
    public LinearLayout detailsLayout;
    public boolean showHeader;
}
