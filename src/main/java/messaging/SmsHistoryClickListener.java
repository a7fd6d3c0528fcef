/*
 * Opens the SMS details screen for a row's number when the row is tapped, starting it from the
 * object that owns the adapter. The body, type and date are kept on the listener, but the click
 * passes only the number, as the "number" extra.
 */
package messaging;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.elvalio.itelmobiledialer.sms.ShowSMSDetailsActivity;

import listadapters.MultiCursorAdapter;

/** An SMS-history row tap: opens the conversation with that number. */
public final class SmsHistoryClickListener implements View.OnClickListener {
    public final MultiCursorAdapter adapter;
    public final String number, body;
    public final long type, date;

    public SmsHistoryClickListener(MultiCursorAdapter adapter, String number, String body, long type, long date) {
        this.adapter = adapter;
        this.number = number;
        this.body = body;
        this.type = type;
        this.date = date;
    }

    @Override
    public void onClick(View v) {
        // The cast requires adapter.owner to be an Activity; any other owner throws
        // ClassCastException here.
        Activity activity = (Activity) adapter.owner;
        activity.startActivity(new Intent(activity, ShowSMSDetailsActivity.class).putExtra("number", number));
    }
}
