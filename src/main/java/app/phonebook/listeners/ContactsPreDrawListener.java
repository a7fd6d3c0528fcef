/*
 * Rebuilds the alphabet side index just before a frame is drawn, but only when the shared
 * ContactsFragment.sideIndexDirty flag is set. The flag is cleared first, so there is one rebuild
 * each time it is set. The query covers contacts that have a phone number, sorted by display name,
 * either all of them or those matching the search field text. The index is built from that cursor,
 * the cursor is closed, the overlay is hidden and the normal background is restored. Returning
 * true lets the draw go ahead.
 */
package app.phonebook.listeners;

import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewTreeObserver;

import logging.Logger;
import com.mxtone.m87282.R;
import com.elvalio.itelmobiledialer.customview.CustomLinearLayout;
import com.elvalio.itelmobiledialer.phonebook.ContactsFragment;

public final class ContactsPreDrawListener implements ViewTreeObserver.OnPreDrawListener
{
    public final ContactsFragment fragment;

    public ContactsPreDrawListener( ContactsFragment fragment )
    {
        this.fragment = fragment;
    }

    @Override
    public final boolean onPreDraw()
    {
        if( ContactsFragment.sideIndexDirty )
        {
            ContactsFragment.sideIndexDirty = false;
            Logger.log( new Object[]{ Boolean.FALSE } );
            Cursor cursor;
            // An empty search field queries the full contacts URI; otherwise the text is
            // URI-encoded and appended to the filter URI.
            if(fragment.searchField.getText().toString().equals( "" ))
            {
                Logger.trace();
                cursor = ContactsFragment.appContext.getContentResolver().query( ContactsContract.Contacts.CONTENT_URI, new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME}, ContactsContract.Contacts.HAS_PHONE_NUMBER + " = '1'", null, ContactsContract.Contacts.DISPLAY_NAME + " COLLATE LOCALIZED ASC" );
            }
            else
            {
                Logger.trace();
                String searchText = fragment.searchField.getText().toString();
                cursor = ContactsFragment.appContext.getContentResolver().query( Uri.withAppendedPath( ContactsContract.Contacts.CONTENT_FILTER_URI, Uri.encode( searchText ) ), new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME}, ContactsContract.Contacts.HAS_PHONE_NUMBER + " = '1'", null, ContactsContract.Contacts.DISPLAY_NAME + " COLLATE LOCALIZED ASC" );
            }
            if( cursor != null )
            {
                fragment.sideIndexLayout.setIndex( CustomLinearLayout.buildIndex( cursor ) );
                cursor.close();
                fragment.indexOverlay.setVisibility( View.INVISIBLE );
                fragment.sideIndexLayout.setBackgroundResource( R.drawable.phonebook_sideindex_normal );
            }
        }
        return true;
    }
}
