/*
 * Keeps one number row's views and its raw number text, which the click handlers strip to digits.
 */
package app.phonebook.listeners;

import android.widget.ImageButton;
import android.widget.TextView;

public final class DetailViewHolder
{
    public TextView numberView;
    public TextView typeView;
    public ImageButton callButton;
    public ImageButton smsButton;
    public String number;
}
