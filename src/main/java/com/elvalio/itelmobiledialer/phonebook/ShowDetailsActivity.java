package com.elvalio.itelmobiledialer.phonebook;

import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.util.AppUtil;
import com.elvalio.itelmobiledialer.util.BaseActivity;
import com.mxtone.m87282.R;

import java.util.ArrayList;

import app.db.ContactKey;
import dialog.listeners.NumberListAdapter;

/**
 * One contact (extras "name", "_id", "photoURI"): its photo, name and phone numbers, each with a
 * call and an SMS button.
 */
public class ShowDetailsActivity extends BaseActivity {
    public ArrayList<ContactKey> numbers;
    public ListView numberList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.phonebook_show_details);
        String name = getIntent().getStringExtra("name");
        long id = getIntent().getLongExtra("_id", 0);
        String photoUri = getIntent().getStringExtra("photoURI");
        ((TextView) findViewById(R.id.contact_name)).setText(name);
        ImageView photo = findViewById(R.id.contact_image);
        if (TextUtils.isEmpty(photoUri))
            AppUtil.setNameAvatar(name, photo);
        else
            AppUtil.loadContactImage(this, photoUri, photo, name);
        numbers = loadNumbers(id, name);
        numberList = findViewById(R.id.number_list);
        numberList.setAdapter(new NumberListAdapter(this, this, numbers));
    }

    /** The contact's phone numbers: groupId and number hold the number, callerId its type label. */
    public ArrayList<ContactKey> loadNumbers(long contactId, String name) {
        ArrayList<ContactKey> list = new ArrayList<>();
        try (Cursor cursor = getContentResolver().query(Phone.CONTENT_URI,
                new String[]{Phone.NUMBER, Phone.TYPE, Phone.LABEL},
                Phone.CONTACT_ID + " = ?", new String[]{String.valueOf(contactId)}, null)) {
            while (cursor != null && cursor.moveToNext()) {
                ContactKey key = new ContactKey();
                key.number = key.groupId = cursor.getString(0);
                key.kind = cursor.getInt(1);
                key.callerId = Phone.getTypeLabel(getResources(), key.kind, cursor.getString(2)).toString();
                key.name = name == null ? "" : name;
                list.add(key);
            }
        }
        return list;
    }
}
