package messaging;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/** Views of one SMS-history row, kept in the row's tag. */
public final class SmsHistoryHolder {
    public boolean showHeader;
    public CheckBox checkBox;
    public TextView dateHeader, nameText, numberText, timeText, previewText;
    public ImageView statusIcon, contactImage;
    public LinearLayout headerLayout;
    public String number;
}
