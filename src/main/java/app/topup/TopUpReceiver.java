/*
 * A broadcast receiver tied to a top-up log activity, whose behavior is fixed by the mode given at
 * construction. In mode 0 it handles the status-check action: it writes each status entry held by
 * the activity's client into the topuplog table and notifies observers of the top-up log URI.
 * After the last entry it dismisses the client's shared progress dialog. In any other mode it
 * refreshes the activity's list adapter when the intent carries the contact-info-loaded extra.
 */
package app.topup;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.BaseBundle;
import android.widget.BaseAdapter;

import app.db.DialerStore;

import com.elvalio.itelmobiledialer.topup.TopUpLogReportActivity;

public final class TopUpReceiver extends BroadcastReceiver {
    // 0 handles top-up status updates, any other value refreshes the contact list
    public final int mode;
    /**
     * The activity's client, store and adapter are read fresh on every broadcast.
     */
    public final TopUpLogReportActivity activity;

    public TopUpReceiver(TopUpLogReportActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        switch (this.mode) {
            case 0:
                // In mode 0, any other action is ignored and the progress dialog stays open.
                if (intent.getAction().equals("com.elvalio.itelmobiledialer.topup.TOP_UP_CHECK_STATUS")) {
                    int index = 0;
                    while (true) {
                        TopUpLogReportActivity activity = this.activity;
                        // The list size is read on every pass. An empty list goes straight to
                        // dismissing the dialog.
                        if (index < activity.client.statusList.size()) {
                            DialerStore dialerStore = activity.topUpLogStore;
                            dialerStore.getClass();
                            try {
                                // Both reference and status must parse as decimal ints; an entry
                                // that does not is skipped like a failed update.
                                int topUpId = Integer.parseInt(((TopUpStatusInfo) activity.client.statusList.get(index)).reference);
                                int status = Integer.parseInt(((TopUpStatusInfo) activity.client.statusList.get(index)).status);
                                ContentValues contentValues = new ContentValues();
                                contentValues.put("topupid", Integer.valueOf(topUpId));
                                contentValues.put("status", Integer.valueOf(status));
                                // The where clause is built from the parsed int, so it holds only
                                // a number. Every row with that topupid gets the new status.
                                dialerStore.databaseHelper.getWritableDatabase().update("topuplog", contentValues, "topupid=" + topUpId, null);
                                dialerStore.context.getContentResolver().notifyChange(DialerStore.topupLogUri, null);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            index++;
                        } else {
                            // Dismissed only after all entries have been tried, including those
                            // that failed to parse or update.
                            TopUpClient.progressDialog.dismiss();
                            return;
                        }
                    }
                }
                return;
            default:
                BaseBundle extras = intent.getExtras();
                // Only the presence of the key is checked, not its value. A null adapter means
                // nothing is refreshed.
                if (extras != null && extras.containsKey("TYPE_CONTACT_INFO_LOADED_SIGNAL")) {
                    BaseAdapter baseAdapter = this.activity.listAdapter;
                    if (baseAdapter != null) {
                        baseAdapter.notifyDataSetChanged();
                    }
                }
                return;
        }
    }
}
