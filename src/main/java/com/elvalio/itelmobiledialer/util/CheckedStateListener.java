/*
 * Keeps an invite list's checkedIds in step with the row check boxes. Each change reads the
 * contact id from the tag of the check box's parent row, then removes it or adds it.
 */
package com.elvalio.itelmobiledialer.util;

import android.view.View;
import android.widget.CompoundButton;

import app.dialer.ui.ContactViewHolder;
import app.dialer.ui.InviteFriendsAdapter;

/** Check box of a list row; kind 2: an invite row, whose contact id joins or leaves checkedIds. */
public final class CheckedStateListener implements CompoundButton.OnCheckedChangeListener {
    public final int kind;
    public final Object target;

    public CheckedStateListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean checked) {
        // target must be an InviteFriendsAdapter, and the parent's tag a ContactViewHolder, or the
        // casts throw.
        InviteFriendsAdapter adapter = (InviteFriendsAdapter) target;
        Long contactId = ((ContactViewHolder) ((View) button.getParent()).getTag()).contactId;
        if (!checked) {
            adapter.checkedIds.remove(contactId);
        } else if (!adapter.checkedIds.contains(contactId)) {
            adapter.checkedIds.add(contactId);
        }
    }
}
