/*
 * Handles a tap on the call log's select-all box. When the box is unchecked, the fragment's
 * selected ids are cleared. When it is checked, they are filled with the _id of the first
 * itemCount cursor rows. Either way the adapter then redraws, so each row's checkbox follows
 * selectedIds.
 */
package listadapters;

import android.view.View;

import com.elvalio.itelmobiledialer.calllog.CallLogFragment;

public final class CallLogSelectAllListener implements View.OnClickListener
{
    public final CallLogFragment fragment;

    public CallLogSelectAllListener(CallLogFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v)
    {
        // The box's current checked state alone decides between clearing and selecting.
        boolean shouldCheck = fragment.selectAllCheckBox.isChecked();
        if (!shouldCheck)
        {
            fragment.selectAllCheckBox.setChecked(false);
            fragment.selectedIds.clear();
        }
        else
        {
            fragment.selectAllCheckBox.setChecked(true);
            // Reads at most itemCount rows from the first, stopping at the cursor's end, then
            // rewinds. The adapter reads this same cursor by position.
            fragment.cursor.moveToFirst();

            // Cleared before filling, so the set ends up holding only the rows read below.
            fragment.selectedIds.clear();

            int limit = fragment.itemCount;
            for (int i = 0; i < limit && !fragment.cursor.isAfterLast(); i++)
            {
                fragment.selectedIds.add(fragment.cursor.getLong(fragment.cursor.getColumnIndex("_id")));
                fragment.cursor.moveToNext();
            }

            fragment.cursor.moveToFirst();

        }

        fragment.adapter.notifyDataSetChanged();
    }

}
