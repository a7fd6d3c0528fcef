/*
 * Cursor adapter for InviteFriendsActivity's contact rows. newView inflates a row and stores a
 * ContactViewHolder in its tag. bindView copies the cursor's name, id and tick state into that
 * holder and loads a photo. Tick state lives in checkedIds, which bindView consults so that reused
 * rows show the right box. isNewSection compares the first letters of the current and previous
 * display names by moving the cursor back one row and then restoring it.
 */
package app.dialer.ui;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import adapter.BaseCursorAdapter;

import com.mxtone.m87282.R;
import com.elvalio.itelmobiledialer.dialer.InviteFriendsActivity;
import com.elvalio.itelmobiledialer.util.CheckedStateListener;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;

public final class InviteFriendsAdapter extends BaseCursorAdapter {

    /**
     * Untyped list of contact ids; bindView tests it with a Long, so entries must be Long values
     * for contains to match.
     */
    public ArrayList checkedIds = null;
    public final InviteFriendsActivity activity;

    public InviteFriendsAdapter(InviteFriendsActivity activity) {
        super(activity, false);
        this.activity = activity;
        checkedIds = new ArrayList();
    }

    @Override
    public final void bindView(View view, Context context, Cursor cursor) {
        // A null cursor returns without touching the row.
        if (cursor == null) {
            return;
        }

        String name;
        String photoId;
        Long contactId;
        this.isNewSection(cursor);

        // Relies on newView having stored a ContactViewHolder as the tag.
        final ContactViewHolder holder = (ContactViewHolder) view.getTag();
        name = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
        // The Phone _ID column is used as the contact id, both for the holder and for the photo
        // URI below.
        contactId = cursor.getLong(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone._ID));


        photoId = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.PHOTO_ID));
        holder.contactId = contactId;
        holder.nameView.setText(name);
        // Set explicitly both ways because rows are reused and would otherwise keep the previous
        // contact's tick.
        if (checkedIds.contains(contactId)) {
            holder.checkBox.setChecked(true);
        } else
            holder.checkBox.setChecked(false);

        holder.checkBox.setOnCheckedChangeListener(new CheckedStateListener(2, this));
        // photoMode 2 always shows the placeholder and skips photo loading.
        if (InviteFriendsActivity.config.photoMode == 2) {
            holder.imageView.setImageDrawable(activity.getResources().getDrawable(R.drawable.person));
        } else {
            Bitmap bm = null;
            // photoId only decides whether to try; the photo itself is read through a contact URI
            // built from contactId.
            if (photoId != null) {
                InputStream stream = ContactsContract.Contacts.openContactPhotoInputStream(InviteFriendsActivity.appContext.getContentResolver(),
                        ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId));
                // When no stream is available, decodeStream returns null and the image is cleared.
                bm = BitmapFactory.decodeStream(stream);
                try {
                    // Close errors are only printed; the bitmap has already been decoded.
                    if (stream != null) stream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                holder.imageView.setImageBitmap(bm);
            } else {
                holder.imageView.setImageDrawable(activity.getResources().getDrawable(R.drawable.person));
            }
        }
    }

    @Override
    public final boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public final View newView(Cursor cursor, ViewGroup parent) {
        final LayoutInflater inflater = this.activity.getLayoutInflater();

        final View view = inflater.inflate(R.layout.invite_friends_row, null);
        final ContactViewHolder holder = new ContactViewHolder();
        holder.nameView = (TextView) view.findViewById(R.id.tvName);
        holder.checkBox = (CheckBox) view.findViewById(R.id.invite);
        holder.imageView = (ImageView) view.findViewById(R.id.contact_image);

        this.isNewSection(cursor);

        view.setTag(holder);
        return view;
    }


    /**
     * Returns true when the row starts a new first-letter group. That is the case at the first
     * row, or when the first letters differ ignoring case. For example, 'Ben' after 'Anna' gives
     * true, and 'Anna' after 'Adam' gives false.
     */
    public final boolean isNewSection(Cursor cursor) {
        String lastLetter = "";
        String currentLetter = "";

        // --- new section ---
        final int currentPosition = cursor.getPosition();
        final int previousPosition = currentPosition - 1;

        currentLetter = cursor.getString(cursor
                .getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
        // At the first row the move to -1 fails, so lastLetter stays empty and the method returns
        // true.
        if (cursor.moveToPosition(previousPosition)) {
            lastLetter = cursor.getString(cursor
                    .getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
        } else {
            lastLetter = "";
        }
        // Restores the original position, so a caller such as bindView reads the same row after
        // this call.
        cursor.moveToPosition(currentPosition);

        // The current name is uppercased with the English locale, the previous one with the
        // default locale.
        if (lastLetter.equalsIgnoreCase("")
                || !currentLetter.toUpperCase(Locale.ENGLISH).substring(0, 1).equalsIgnoreCase(lastLetter.toUpperCase().substring(0, 1))) {
            return true;
        } else {
            return false;
        }
    }
}
