/*
 * Loads the cursor for the contacts screen on a background thread. Mode 0 queries device contacts
 * filtered by the fragment's searchKey, and any other mode reads the subscriber table from
 * DialerStore. An SQLException is printed and the loader yields null. A non-null cursor is counted
 * first and then registered with observeCursor on its source URI.
 */
package app.phonebook.listeners;

import android.database.Cursor;
import android.database.SQLException;
import android.provider.ContactsContract;

import androidx.fragment.app.FragmentActivity;

import app.db.DialerStore;
import app.support.CursorLoaderBase;
import com.elvalio.itelmobiledialer.phonebook.ContactsFragment;
import com.elvalio.itelmobiledialer.util.AppUtil;

public final class ContactsCursorLoader extends CursorLoaderBase
{

    public final int mode;
    public final ContactsFragment fragment;
    public ContactsCursorLoader(final ContactsFragment fragment, final FragmentActivity activity, final int mode) {
        super(activity);
        this.mode=mode;
        this.fragment = fragment;

    }

    @Override
    public final Cursor loadInBackground() {
        // mode is fixed at construction, so one loader always serves the same list.
        switch (mode) {
            case 0:
                Cursor cursor = null;

                try {
                    cursor = AppUtil.queryContacts(context, fragment.searchKey);
                } catch (SQLException e) {
                    e.printStackTrace();
                }

                if (cursor != null) {
                    // forces the query to run before the cursor is handed over
                    cursor.getCount();
                    // Device contacts reload when the contacts change, subscribers when the
                    // subscriber table does.
                    observeCursor(cursor, ContactsContract.Contacts.CONTENT_URI);
                }

                return cursor;
            default:
                Cursor subscribers = null;
                try {
                    subscribers = DialerStore.getInstance(fragment.getActivity()).getSubscribers();
                } catch (SQLException e) {
                    e.printStackTrace();
                }

                if (subscribers != null) {
                    // As with the contacts cursor above, counting runs the query here on the
                    // background thread.
                    subscribers.getCount();
                    observeCursor(subscribers, DialerStore.subscriberUri);
                }

                return subscribers;

        }
    }

}
