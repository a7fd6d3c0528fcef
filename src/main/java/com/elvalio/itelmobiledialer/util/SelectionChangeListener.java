package com.elvalio.itelmobiledialer.util;

import android.view.View;
import android.view.ViewParent;
import android.widget.CompoundButton;

import com.elvalio.itelmobiledialer.calllog.CallLogFragment;
import com.elvalio.itelmobiledialer.sms.SMSHistoryFragmentActivity;

import listadapters.CallLogHolder;
import listadapters.MultiCursorAdapter;
import messaging.SmsHistoryHolder;

/**
 * A row checkbox of a list in selection mode. 1: call log, keeps the row's _id in selectedIds
 * and ticks "select all" when every row is selected; 3: SMS history, keeps the row's number.
 */
public final class SelectionChangeListener implements CompoundButton.OnCheckedChangeListener {
    public final int code;
    public final MultiCursorAdapter adapter;

    public SelectionChangeListener(int code, MultiCursorAdapter adapter) {
        this.code = code;
        this.adapter = adapter;
    }

    /** The tag of the row view that holds the checkbox. */
    static Object rowTag(View view) {
        View row = view;
        while (row != null) {
            if (row.getTag() != null) return row.getTag();
            ViewParent parent = row.getParent();
            row = parent instanceof View ? (View) parent : null;
        }
        return null;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        switch (code) {
            case 1: {
                CallLogFragment fragment = (CallLogFragment) adapter.owner;
                long id = ((CallLogHolder) rowTag(button)).callId;
                if (isChecked) fragment.selectedIds.add(id);
                else fragment.selectedIds.remove(id);
                if (fragment.selectAllCheckBox != null)
                    fragment.selectAllCheckBox.setChecked(fragment.itemCount > 0 && fragment.selectedIds.size() == fragment.itemCount);
                return;
            }
            default: {
                SMSHistoryFragmentActivity activity = (SMSHistoryFragmentActivity) adapter.owner;
                String number = ((SmsHistoryHolder) rowTag(button)).number;
                if (isChecked) activity.selectedNumbers.add(number);
                else activity.selectedNumbers.remove(number);
            }
        }
    }
}
