/*
 * Holds one call-log row's views, its row id and its header flag. newView fills it and stores it
 * as the row's tag, and bindView reads it back.
 */
package listadapters;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class CallLogHolder
{
    public CheckBox checkBox;
    public long callId;
    public LinearLayout logItem, headerLayout;
    public boolean showHeader;
    public TextView dateHeader, nameText, numberText, timeText, durationText;
    public ImageView typeIcon, contactImage;
}
