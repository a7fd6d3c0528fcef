/*
 * Opens the details screen for one contact when its view is clicked. The name, contact id and
 * photo URI captured at construction go into the intent extras "name", "_id" and "photoURI". The
 * adapter's owner, which must be a ContactsFragment, starts the activity.
 */
package app.phonebook.listeners;

import android.content.Intent;
import android.view.View;

import com.elvalio.itelmobiledialer.phonebook.ContactsFragment;
import com.elvalio.itelmobiledialer.phonebook.ShowDetailsActivity;
import listadapters.MultiCursorAdapter;

public final class ContactClickListener implements View.OnClickListener
{

    public final long id;
    public final String photoUri;
    public final MultiCursorAdapter host;
    public final String name;

    public ContactClickListener(MultiCursorAdapter host, String name, long id, String photoUri )
    {
        this.host = host;
        this.name = name;
        this.id = id;
        this.photoUri = photoUri;
    }

    @Override
    public final void onClick( View view )
    {
        Intent intent = new Intent( ( (ContactsFragment) host.owner ).getActivity(), ShowDetailsActivity.class );
        intent.putExtra( "name", name );
        intent.putExtra( "_id", id );
        intent.putExtra( "photoURI", photoUri );
        ( (ContactsFragment) host.owner ).startActivity( intent );
    }
}
