package messaging;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/** Views of one SMS-conversation row, kept in the row's tag. */
public final class SmsDetailsHolder {
    public View contentLayout;
    public TextView contentText, timeText;
    public ImageView statusIcon;
}
