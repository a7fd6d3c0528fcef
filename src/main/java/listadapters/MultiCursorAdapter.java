/*
 * One CursorAdapter serves five list screens, chosen by the constructor: call log (0),
 * notifications (1), contacts (2), SMS history (3) and SMS details (4, handled by the default
 * branches). newView inflates the screen's row layout and stores a holder as the view's tag.
 * bindView reads that holder back and fills it from the cursor's current row. isHeaderNeeded
 * compares a row with the one before it to decide on day or letter headers, moving the cursor away
 * and back. The call log, SMS history and details branches write scroll state into their owner and
 * may restart the owner's loader 0 while it is not allLoaded.
 */
package listadapters;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.cursoradapter.widget.CursorAdapter;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;

import com.mxtone.m87282.R;
import com.elvalio.itelmobiledialer.calllog.CallLogFragment;
import com.elvalio.itelmobiledialer.dialer.NotificationActivity;
import com.elvalio.itelmobiledialer.phonebook.ContactsFragment;
import com.elvalio.itelmobiledialer.sms.SMSHistoryFragmentActivity;
import com.elvalio.itelmobiledialer.sms.ShowSMSDetailsActivity;
import com.elvalio.itelmobiledialer.util.AppUtil;
import com.elvalio.itelmobiledialer.util.MessageTextUtil;
import com.elvalio.itelmobiledialer.util.SelectionChangeListener;

import contacts.ContactCache;

import app.dialer.ui.CallInfoViews;
import app.dialer.ui.ClipboardLongClickListener;

import app.phonebook.listeners.ContactClickListener;
import app.phonebook.listeners.ContactViewHolder;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import messaging.SmsDetailsHolder;
import messaging.SmsHistoryClickListener;
import messaging.SmsHistoryHolder;

/**
 * The screen is fixed for the adapter's life. Every switch dispatches on type, and the holder
 * class newView tags a view with is the one bindView casts back for the same type.
 */
public final class MultiCursorAdapter extends CursorAdapter
{
    /**
     * Set only by the constructors, to 0 through 4. Any value outside 0 to 3 takes the SMS details
     * branches.
     */
    public final int type;
    /**
     * The screen passed to the constructor. Branches cast it back to the class that matches type,
     * and the listeners created here reach it through this field.
     */
    public final Object owner;

    public MultiCursorAdapter(CallLogFragment fragment) {
        // CursorAdapter starts with a null cursor, so the list stays empty until a cursor is set.
        // autoRequery is off.
        super(fragment.getActivity(), null, false);
        this.type = 0;
        this.owner = fragment;
    }

    public MultiCursorAdapter(NotificationActivity activity) {
        super(activity, null, false);
        this.type = 1;
        this.owner = activity;
    }

    public MultiCursorAdapter(ContactsFragment fragment) {
        // Of all the constructors, only this one does not take its context from the owner; it uses
        // ContactsFragment's static appContext.
        super(ContactsFragment.appContext, null, false);
        this.type = 2;
        this.owner = fragment;
    }

    public MultiCursorAdapter(SMSHistoryFragmentActivity activity) {
        super(activity, null, false);
        this.type = 3;
        this.owner = activity;
    }

    public MultiCursorAdapter(ShowSMSDetailsActivity activity) {
        // Only the details screen turns autoRequery on. CursorAdapter then observes the cursor it
        // holds and requeries it when its content changes.
        super(activity, null, true);
        this.type = 4;
        this.owner = activity;
    }

    @Override
    public boolean areAllItemsEnabled() {switch(this.type){case 0:return false;case 1:return false;case 2:return false;case 3:return false;default:return super.areAllItemsEnabled();}}

    @Override
    public final void bindView(View itemView, Context context, Cursor cursor)
    {
        switch (this.type) {
            case 0:
                if (cursor != null) {
                    CallLogHolder holder = (CallLogHolder) itemView.getTag();
                    // Recomputed on every bind, because a recycled view may now show a row whose
                    // day differs from the one it showed before.
                    holder.showHeader = this.isHeaderNeeded(cursor);
                    CallLogFragment fragment = (CallLogFragment) this.owner;
                    // Each bind stores on the fragment the list's first visible position and the
                    // pixel top of its first child. With no children yet, getChildAt(0) is null
                    // and the offset is 0.
                    fragment.firstVisiblePosition = fragment.listView.getFirstVisiblePosition();
                    View firstVisibleItem = fragment.listView.getChildAt(0);
                    fragment.topOffset = (firstVisibleItem == null) ? 0 : firstVisibleItem.getTop();
                    // Outside selection mode the box is hidden and unchecked. The selectedIds
                    // check further down still sets the final tick.
                    if (fragment.selectionMode) {
                        holder.checkBox.setVisibility(View.VISIBLE);
                    } else {
                        holder.checkBox.setVisibility(View.GONE);
                        holder.checkBox.setChecked(false);
                    }
                    // Paging triggers when the bound row is the last loaded one, more remain
                    // (allLoaded false) and the cursor holds at least 50 rows. Loader 0 is then
                    // restarted with the fragment as callbacks. Example: itemCount 50 with 50 rows
                    // restarts it at position 49, while a cursor of 30 rows never does.
                    if (cursor.getPosition() == fragment.itemCount - 1 &&
                            !fragment.allLoaded && cursor.getCount() >= 50) {
                        LoaderManager.getInstance(fragment).
                                restartLoader(0, null, fragment);
                    }

                    if (holder.showHeader) {
                        holder.headerLayout.setVisibility(View.VISIBLE);
                        // The header is the row's day in "dd, MMM yyyy" form, in the default
                        // locale and time zone. It becomes the today string when it equals today's
                        // formatted day.
                        SimpleDateFormat sdf = new SimpleDateFormat("dd, MMM yyyy");
                        long dateMillis = cursor.getLong(cursor.getColumnIndex("date"));
                        Date date = new java.util.Date(dateMillis);
                        String header = sdf.format(date);
                        String currentdate = sdf.format(new java.util.Date());
                        if (header.equals(currentdate))
                            header = fragment.getString(R.string.today);
                        else {
                            // Yesterday means the formatted day of the moment exactly 24 hours
                            // before now, compared as text with the row's header.
                            long currentTime = System.currentTimeMillis();
                            // get current time in milliseconds
                            long dayMillis = 1000 * 60 * 60 * 24;
                            long requiredTimeInMillis = currentTime - dayMillis;   // one day less
                            java.util.Date dateBeforeOneDay = new java.util.Date(requiredTimeInMillis);
                            String previousdate = sdf.format(dateBeforeOneDay);
                            if (header.equals(previousdate))
                                header = fragment.getString(R.string.yesterday);
                        }
                        holder.dateHeader.setText(header);
                    } else
                        holder.headerLayout.setVisibility(View.GONE);

                    // duration is read as text because durationText parses it with Long.parseLong.
                    // mininsec sets how far it is scaled.
                    String number = cursor.getString(cursor.getColumnIndex("number"));
                    String billsec = cursor.getString(cursor.getColumnIndex("duration"));
                    int mininsec = cursor.getInt(cursor.getColumnIndex("mininsec"));
                    // This local shadows the field type, so from here on type is the row's call
                    // kind, not the screen.
                    int type = cursor.getInt(cursor.getColumnIndex("type"));
                    long time = cursor.getLong(cursor.getColumnIndex("date"));
                    long id = cursor.getLong(cursor.getColumnIndex("_id"));
                    // The row's _id is kept in the holder and is the key looked up in selectedIds.
                    holder.callId = id;

                    // This runs after the selection-mode reset above, so the box follows
                    // selectedIds even while it is hidden.
                    if (fragment.selectedIds.contains(id))
                        holder.checkBox.setChecked(true);
                    else
                        holder.checkBox.setChecked(false);

                    holder.timeText.setText(DateFormat.getTimeInstance(DateFormat.SHORT).format(new Date(time)));

                    // Call kinds 1, 0, 2 and 3 pick the incoming, outgoing, missed and
                    // outgoing_callthrough icons. Any other kind keeps the background the recycled
                    // view already had.
                    if (type == 1) {
                        holder.typeIcon.setBackgroundResource(R.drawable.incoming);
                    } else if (type == 0) {
                        holder.typeIcon.setBackgroundResource(R.drawable.outgoing);
                    } else if (type == 2) {
                        holder.typeIcon.setBackgroundResource(R.drawable.missed);
                    } else if (type == 3) {
                        holder.typeIcon.setBackgroundResource(R.drawable.outgoing_callthrough);
                    }

                    // Only missed calls (kind 2) get a red name; every other kind is black.
                    if (type == 2)
                        holder.nameText.setTextColor(fragment.getResources().getColor(R.color.red));
                    else
                        holder.nameText.setTextColor(fragment.getResources().getColor(R.color.black));


                    // The name is looked up in ContactCache by the exact number. A missing or
                    // empty name shows the number as title with the unknown string under it, and
                    // the number then also seeds the avatar.
                    String name = ContactCache.numberToName.get(number);
                    if (name != null && !name.equals("")) {
                        holder.nameText.setText(name);
                        holder.numberText.setText(number);
                    } else {
                        holder.nameText.setText(number);
                        holder.numberText.setText(fragment.getString(R.string.unknown));
                        name = number;
                    }
                    // Without a cached photo URI an avatar is drawn from the name. Otherwise the
                    // image is loaded with the name passed along.
                    String imageURI = ContactCache.numberToPhotoUri.get(number);
                    if (TextUtils.isEmpty(imageURI))
                        AppUtil.setNameAvatar(name, holder.contactImage);
                    else
                        AppUtil.loadContactImage(fragment.getActivity(), imageURI, holder.contactImage, name);

                    holder.durationText.setText(durationText(billsec, mininsec));

                    // New listeners each bind replace those from the view's previous row, so a tap
                    // acts on this row's number.
                    holder.logItem.setOnClickListener(new DialClickListener(this, number, holder));
                    // NoOpLongClickListener returns false, so the long press is reported as not
                    // handled.
                    holder.logItem.setOnLongClickListener(new NoOpLongClickListener(0));

                    // SelectionChangeListener gets mode 1 and this adapter; SMS history uses mode
                    // 3.
                    holder.checkBox.
                            setOnCheckedChangeListener(new SelectionChangeListener(1, this));
                    return;
                }
                return;
            case 1:
                if (cursor != null) {
                    // Notification rows have no header, selection or paging. Only sender, body and
                    // a medium date and time are set.
                    CallInfoViews holder = (CallInfoViews) itemView.getTag();
                    String msg_from = cursor.getString(cursor.getColumnIndex("number"));
                    String msg_content = cursor.getString(cursor.getColumnIndex("messagecontent"));

                    long msg_date = cursor.getLong(cursor.getColumnIndex("date"));


                    holder.primaryText.setText(msg_from);
                    holder.secondaryText.setText(msg_content);
                    // Link movement lets clickable spans in the body respond to taps. The long
                    // press below copies the raw msg_content string.
                    holder.secondaryText.setMovementMethod(LinkMovementMethod.getInstance());

                    holder.secondaryText.setOnLongClickListener(new
                            ClipboardLongClickListener(this, msg_content));
                    DateFormat dateFormat = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM);
                    holder.tertiaryText.setText(dateFormat
                            .format(new Date(msg_date)));
                    return;
                }
                return;
            case 2:
                if (cursor != null) {
                    ContactViewHolder holder = (ContactViewHolder) itemView.getTag();
                    // For contacts, showHeader holds the result of isHeaderNeeded: a new first
                    // letter.
                    holder.showHeader = this.isHeaderNeeded(cursor);
                    final ContactsFragment fragment = (ContactsFragment) this.owner;
                    String displayName = displayName(cursor);
                    // A row without a name shows no letter header, also when the view is reused.
                    if (!TextUtils.isEmpty(displayName) && holder.showHeader) {
                            holder.headerLayout.setVisibility(View.VISIBLE);
                            // The letter shown is the first character uppercased in the default
                            // locale, or "#" when it is not a letter. Example: "anna" shows A and
                            // "+49" shows #.
                            if (java.lang.Character.isLetter(displayName.charAt(0)))
                                holder.headerText.setText(displayName.substring(0, 1).toUpperCase());
                            else
                                holder.headerText.setText("#");
                    } else
                            holder.headerLayout.setVisibility(View.GONE);
                    holder.nameView.setText(displayName);
                    // getColumnIndex returns -1 when the column is absent, so contact cursors
                    // without presence skip this block.
                    int presence = cursor.getColumnIndex("presencestate");
                    if (presence >= 0) {
                        // A subscriber (ContactsCursorLoader mode 1): its presence, and its note while not offline.
                        String[] states = fragment.getResources().getStringArray(R.array.presence_states);
                        // The state index is capped at the last entry of presence_states. That
                        // last state never shows a note, and neither does an empty note or one
                        // equal to the state name, ignoring case. Otherwise the second line reads
                        // "state - note". Example: with four states, a stored 7 becomes 3.
                        int state = Math.min(cursor.getInt(presence), states.length - 1);
                        String note = cursor.getString(cursor.getColumnIndex("presencenote"));
                        holder.nameView.setText(displayName + "\n" + states[state]
                                + (state == states.length - 1 || TextUtils.isEmpty(note) || note.equalsIgnoreCase(states[state]) ? "" : " - " + note));
                    }
                    // The photo column is optional. A missing column or an empty value both lead
                    // to the generated avatar.
                    int photo = cursor.getColumnIndex("photo_thumb_uri");
                    String imageURI = photo < 0 ? null : cursor.getString(photo);
                    long id = cursor.getLong(cursor.getColumnIndex("_id"));
                    if (TextUtils.isEmpty(imageURI)) {
                        AppUtil.setNameAvatar(displayName, holder.photoView);
                    } else {
                        AppUtil.loadContactImage(fragment.getActivity(), imageURI, holder.photoView, displayName);
                    }
                    // Only detailsLayout takes the click. It carries the shown name, the row's _id
                    // and the photo URI, which may be null.
                    holder.detailsLayout.setOnClickListener(new ContactClickListener(this, displayName, id, imageURI));

                    // Each bind replaces any earlier touch listener on the recycled row with a new
                    // one built with 2.
                    itemView.setOnTouchListener(new androidx.constraintlayout.motion.widget.HideKeyboardTouchListener(2));
                }
                return;
            case 3:
                if (cursor != null) {
                    // SMS history repeats the call log's scroll bookkeeping, checkbox visibility
                    // and day headers, against the activity's fields.
                    SmsHistoryHolder holder = (SmsHistoryHolder) itemView.getTag();
                    holder.showHeader = this.isHeaderNeeded(cursor);
                    SMSHistoryFragmentActivity activity = (SMSHistoryFragmentActivity) this.owner;
                    activity.firstVisiblePosition = activity.listView.getFirstVisiblePosition();
                    View firstVisibleItem = activity.listView.getChildAt(0);
                    activity.topOffset = (firstVisibleItem == null) ? 0 : firstVisibleItem.getTop();
                    if (activity.selectionMode) {
                        holder.checkBox.setVisibility(View.VISIBLE);
                    } else {
                        holder.checkBox.setVisibility(View.GONE);
                        holder.checkBox.setChecked(false);
                    }
                    // Unlike the call log, there is no 50-row minimum. Binding position itemCount
                    // - 1 restarts loader 0 whenever allLoaded is false.
                    if (cursor.getPosition() == activity.itemCount - 1 &&
                            !activity.allLoaded) {
                        LoaderManager.getInstance(activity).
                                restartLoader(0, null, activity);
                    }

                    if (holder.showHeader) {
                        holder.headerLayout.setVisibility(View.VISIBLE);
                        SimpleDateFormat sdf = new SimpleDateFormat("dd, MMM yyyy");
                        long dateMillis = cursor.getLong(cursor.getColumnIndex("date"));
                        Date date = new java.util.Date(dateMillis);
                        String header = sdf.format(date);
                        String currentdate = sdf.format(new java.util.Date());
                        if (header.equals(currentdate))
                            header = activity.getString(R.string.today);
                        else {
                            long currentTime = System.currentTimeMillis();
                            // get current time in milliseconds
                            long dayMillis = 1000 * 60 * 60 * 24;
                            long requiredTimeInMillis = currentTime - dayMillis;   // one day less
                            java.util.Date dateBeforeOneDay = new java.util.Date(requiredTimeInMillis);
                            String previousdate = sdf.format(dateBeforeOneDay);
                            if (header.equals(previousdate))
                                header = activity.getString(R.string.yesterday);
                        }
                        holder.dateHeader.setText(header);
                    } else
                        holder.headerLayout.setVisibility(View.GONE);

                    String number = cursor.getString(cursor.getColumnIndex("number"));
                    String body = cursor.getString(cursor.getColumnIndex("content"));
                    long type = cursor.getLong(cursor.getColumnIndex("type"));
                    // Selection is keyed by number, not row id, so every row with a selected
                    // number shows ticked.
                    holder.number = number;
                    if (activity.selectedNumbers.contains(number))
                        holder.checkBox.setChecked(true);
                    else
                        holder.checkBox.setChecked(false);
                    long time = cursor.getLong(cursor.getColumnIndex("date"));
                    String name = ContactCache.numberToName.get(number);
                    if (name != null && !name.equals("")) {
                        holder.nameText.setText(name);
                        holder.numberText.setText(number);
                    } else {
                        holder.nameText.setText(number);
                        holder.numberText.setText(activity.getString(R.string.unknown));
                        name = number;
                    }
                    String imageURI = ContactCache.numberToPhotoUri.get(number);
                    if (TextUtils.isEmpty(imageURI)) {
                        AppUtil.setNameAvatar(name, holder.contactImage);
                    } else {
                        AppUtil.loadContactImage(activity, imageURI, holder.contactImage, name);
                    }
                    holder.timeText.setText(DateFormat.getTimeInstance(DateFormat.SHORT).format(new Date(time)));

                    // Status 0 shows the success icon and 1 the failed icon. Any other value shows
                    // an arrow.
                    if (type == 0L) {
                        holder.statusIcon.setImageDrawable(activity.
                                getResources().getDrawable(R.drawable.sms_successful));
                    } else if (type == 1L) {
                        holder.statusIcon.setImageDrawable(activity.
                                getResources().getDrawable(R.drawable.sms_failed));
                    } else {
                        holder.statusIcon.setImageDrawable(activity.
                                getResources().getDrawable(R.drawable.ic_keyboard_arrow_right_black_24dp));
                    }

                    // Bodies of 50 characters or more are cut to their first 47 plus "...", 50 in
                    // all. Example: a 60-character body shows 47 and the dots, while a
                    // 49-character body is shown whole.
                    if (body.length() < 50) {
                        holder.previewText.setText(MessageTextUtil.formatMessage(activity, body));
                    } else {
                        String sms_preview = body.substring(0, 47) + "...";
                        holder.previewText.setText(MessageTextUtil.formatMessage(activity, sms_preview));
                    }


                    // A tap passes the number, the full body rather than the preview, the type and
                    // the time.
                    itemView.setOnClickListener(new SmsHistoryClickListener(this, number, body, type, time));

                    holder.checkBox.setOnCheckedChangeListener(new SelectionChangeListener(3, this));
                    return;
                }
                return;
            default:
                // This branch handles type 4 and any other value outside 0 to 3. It has no header
                // or selection.
                SmsDetailsHolder vh = (SmsDetailsHolder) itemView.getTag();
                ShowSMSDetailsActivity activity = (ShowSMSDetailsActivity) this.owner;
                activity.firstVisiblePosition = activity.listView.getFirstVisiblePosition();
                View firstVisibleItem = activity.listView.getChildAt(0);
                activity.topOffset = (firstVisibleItem == null) ? 0 : firstVisibleItem.getTop();
                String bodyStr = cursor.getString(cursor.getColumnIndex("content"));
                long timestamp = cursor.getLong(cursor.getColumnIndex("date"));
                // type is read as a short. 1 shows failed, 2 shows pending and any other value
                // shows successful.
                short smsType = cursor.getShort(cursor.getColumnIndex("type"));

                vh.contentText.setText(MessageTextUtil.formatMessage(context, bodyStr));
                // Date.toLocaleString formats with the default locale.
                vh.timeText.setText(new Date(timestamp).toLocaleString());
                if (smsType == 1) {
                    vh.statusIcon.setImageDrawable(activity.getResources().getDrawable(R.drawable.sms_failed));
                } else if (smsType == 2) {
                    vh.statusIcon.setImageDrawable(activity.getResources().getDrawable(R.drawable.ims_sending_pending));
                } else {
                    vh.statusIcon.setImageDrawable(activity.getResources().getDrawable(R.drawable.sms_successful));
                }

                // The details screen pages from the top. Binding position 0 while allLoaded is
                // false restarts loader 0 on the activity, with no size check.
                if (cursor.getPosition() == 0 && !activity.allLoaded) {
                    LoaderManager.getInstance(activity).restartLoader(0, null, activity);
                }
                return;
        }
    }

    /**
     * Builds a new row and its holder, stored as the view's tag; bindView reads it back by casting to
     * the same holder class.
     */
    @Override
    public final View newView(Context context, Cursor cursor, ViewGroup parent) {
        switch (this.type) {
            case 0:
                Fragment fragment = (CallLogFragment) this.owner;
                // The fragment caches its inflater, so later rows reuse it.
                LayoutInflater inflater = fragment.getLayoutInflater();

                // With a null parent, the layout_ attributes of the row's root element are not
                // applied.
                View element = inflater.inflate(R.layout.calllog_items, null);
                CallLogHolder holder = new CallLogHolder();
                holder.checkBox = element.findViewById(R.id.item_select);
                holder.logItem = element.findViewById(R.id.log_item);
                // Only an initial value. bindView recomputes it each bind.
                holder.showHeader = this.isHeaderNeeded(cursor);
                holder.dateHeader = element.findViewById(R.id.header);
                holder.nameText = element.findViewById(R.id.pcl_name);
                holder.typeIcon = element.findViewById(R.id.pcl_type);
                holder.numberText = element.findViewById(R.id.pcl_number);
                holder.timeText = element.findViewById(R.id.pcl_time);
                holder.contactImage = element.findViewById(R.id.contact_image);
                holder.headerLayout = element.findViewById(R.id.header_spec);
                holder.durationText = element.findViewById(R.id.pcl_duration);

                element.setTag(holder);
                return element;
            case 1:
                // Notification rows keep only their three text views in the holder.
                View root = ((NotificationActivity) this.owner).getLayoutInflater().inflate(R.layout.ims_notifications_row, null);
                CallInfoViews callInfoHolder = new CallInfoViews();
                callInfoHolder.secondaryText = root.findViewById(R.id.message_body);
                callInfoHolder.primaryText = root.findViewById(R.id.from);
                callInfoHolder.tertiaryText = root.findViewById(R.id.message_time);

                root.setTag(callInfoHolder);
                return root;
            case 2:
                // fragment and inflater are the locals declared in case 0. Switch cases share one
                // scope, so here they are only assigned, and fragment stays typed as Fragment.
                fragment = (ContactsFragment) this.owner;
                inflater = fragment.getLayoutInflater();

                View contactRoot = inflater.inflate(R.layout.phonebook_contact_row, null);
                contactRoot.setBackgroundResource(R.drawable.phonebook_list_background_activated);
                ContactViewHolder contactHolder = new ContactViewHolder();
                contactHolder.nameView = contactRoot.findViewById(R.id.tvName);
                contactHolder.photoView = contactRoot.findViewById(R.id.contact_image);
                contactHolder.headerText = contactRoot.findViewById(R.id.header);
                contactHolder.detailsLayout = contactRoot.findViewById(R.id.content);
                contactHolder.headerLayout = contactRoot.findViewById(R.id.head);
                contactHolder.showHeader = this.isHeaderNeeded(cursor);
                contactRoot.setTag(contactHolder);
                return contactRoot;
            case 3:
                // This case also reuses the inflater local declared in case 0.
                inflater = ((SMSHistoryFragmentActivity) this.owner).getLayoutInflater();
                View smsElement = inflater.inflate(R.layout.sms_history_items, null);
                SmsHistoryHolder smsHolder = new SmsHistoryHolder();
                smsHolder.showHeader = this.isHeaderNeeded(cursor);
                smsHolder.checkBox = smsElement.findViewById(R.id.item_select);
                smsHolder.dateHeader = smsElement.findViewById(R.id.header);
                smsHolder.nameText = smsElement.findViewById(R.id.pcl_name);
                // statusIcon takes the view with id pcl_type and previewText the one with id
                // pcl_duration, the same ids the call-log holder uses for its type icon and
                // duration.
                smsHolder.statusIcon = smsElement.findViewById(R.id.pcl_type);
                smsHolder.numberText = smsElement.findViewById(R.id.pcl_number);
                smsHolder.timeText = smsElement.findViewById(R.id.pcl_time);
                smsHolder.contactImage = smsElement.findViewById(R.id.contact_image);
                smsHolder.previewText = smsElement.findViewById(R.id.pcl_duration);
                smsHolder.headerLayout = smsElement.findViewById(R.id.header_spec);
                smsElement.setTag(smsHolder);
                return smsElement;
            default:
                View contentView = ((ShowSMSDetailsActivity) this.owner).getLayoutInflater().inflate(R.layout.sms_show_details_layout_row, null);

                SmsDetailsHolder smsDetailsHolder = new SmsDetailsHolder();
                smsDetailsHolder.contentLayout = contentView.findViewById(R.id.sms_content);
                smsDetailsHolder.contentText = contentView.findViewById(R.id.content_text);
                smsDetailsHolder.timeText = contentView.findViewById(R.id.pcl_time);
                smsDetailsHolder.statusIcon = contentView.findViewById(R.id.pcl_type);

                // Set once when the row is built rather than on every bind, since the listener
                // carries no row data and returns false.
                smsDetailsHolder.contentLayout.setOnLongClickListener(new
                        NoOpLongClickListener(1));
                contentView.setTag(smsDetailsHolder);
                return contentView;
        }
    }

    /**
     * The duration column scaled with 60.0 / mininsec; a mininsec of 0 or less counts as 60.
     * billsec must parse as a long. Example: billsec "90000", mininsec 60 gives 90000 ms,
     * "Duration: 01m:30s". With mininsec 30 it gives 180000 ms, "Duration: 03m:00s".
     */
    public static String durationText(String billsec, int mininsec) {
                    // scale the billed duration by the seconds counted per minute
                    long durationMillis = (long) (60.0 / (mininsec <= 0 ? 60 : mininsec) * Long.parseLong(billsec));
                    // The cast truncates the double product toward zero. Example: mininsec 45 with
                    // billsec "1000" gives 1333.33, so 1333 ms, shown as "Duration: 01s".
                    StringBuilder duration = new StringBuilder("Duration: ");
                    // Hours are not zero-padded. Minutes and seconds are padded to two digits;
                    // after hours the minutes are always shown.
                    boolean hours = durationMillis >= 3600000L;
                    // Example: 4000000 ms gives 1 hour with 400000 left, then 6 minutes with 40000
                    // left, then 40 seconds: "Duration: 1h:06m:40s".
                    if (hours) {
                        duration.append(durationMillis / 3600000L);
                        duration.append("h:");
                        durationMillis %= 3600000L;
                    }
                    // Example: 3605000 ms gives "Duration: 1h:00m:05s".
                    if (hours || durationMillis >= 60000L) {
                        long minutes = durationMillis / 60000L;
                        if (minutes < 10L)
                            duration.append('0');
                        duration.append(minutes);
                        duration.append("m:");
                        durationMillis %= 60000L;
                    }
                    // Milliseconds under a full second are dropped. Example: 45500 ms has no
                    // minutes and gives "Duration: 45s".
                    long seconds = durationMillis / 1000L;
                    if (seconds < 10L)
                        duration.append('0');
                    return duration.append(seconds).append('s').toString();
    }

    /** A contact's display_name; a subscriber row has its name, or its number when it has none. */
    public static String displayName(Cursor cursor) {
        // The presence of a column, not its content, picks the branch. A null display_name is
        // returned as null, and isHeaderNeeded maps a null previous name to empty.
        int column = cursor.getColumnIndex("display_name");
        if (column >= 0) {
            return cursor.getString(column);
        }
        String name = cursor.getString(cursor.getColumnIndex("name"));
        return TextUtils.isEmpty(name) ? cursor.getString(cursor.getColumnIndex("number")) : name;
    }

    /**
     * Moves the cursor to the previous row and always back to the original position before
     * returning, so callers keep reading their own row. Types 0 and 3 compare formatted days, and
     * type 2 compares initials.
     */
    public boolean isHeaderNeeded(Cursor cursor)
    {
        switch (this.type) {
            case 0:
                int position = cursor.getPosition();
                SimpleDateFormat sdf = new SimpleDateFormat("dd, MMM yyyy");
                long dateMillis = cursor.getLong(cursor.getColumnIndex("date"));
                java.util.Date date = new java.util.Date(dateMillis);
                String currentDateHeading = sdf.format(date);
                String previousHeading = "";
                // At position 0, moveToPosition(-1) returns false, previousHeading stays empty and
                // the row gets a header.
                if (cursor.moveToPosition(position - 1)) {
                    dateMillis = cursor.getLong(cursor.getColumnIndex("date"));
                    date = new java.util.Date(dateMillis);
                    previousHeading = sdf.format(date);
                }

                cursor.moveToPosition(position);
                // Two rows on the same calendar day, in the default time zone, format equally and
                // get no header; a row on a different day than its predecessor gets one.
                return previousHeading.equalsIgnoreCase("") || !currentDateHeading.equalsIgnoreCase(previousHeading);
            case 2:
                int contactPosition = cursor.getPosition();
                String name = displayName(cursor);
                String previousName = "";
                if (cursor.moveToPosition(contactPosition - 1)) {
                    previousName = displayName(cursor);
                }

                cursor.moveToPosition(contactPosition);
                // displayName may return null. Mapping it to empty makes the row after a nameless
                // one start a header whenever its own name is not empty.
                if (previousName == null)
                    previousName = "";

                // Groups by first letter, uppercased in Locale.ENGLISH. A non-letter initial gets
                // a header only when the previous name is empty; a row without a name gets none.
                if (TextUtils.isEmpty(name))
                    return false;
                // Example: "Ben" after "Anna" gets a header, "amy" after "Anna" does not, and
                // "5th" after "Anna" does not either, since "5" is not a letter.
                return previousName.equalsIgnoreCase("") || (Character.isLetter(name.toUpperCase(java.util.Locale.ENGLISH).charAt(0)) &&
                        !name.toUpperCase(java.util.Locale.ENGLISH).substring(0, 1).equalsIgnoreCase(previousName.toUpperCase(java.util.Locale.ENGLISH).substring(0, 1)));
            default:
                // The same day comparison as case 0, reached from the SMS history branch.
                int rowPosition = cursor.getPosition();
                SimpleDateFormat dayFormat = new SimpleDateFormat("dd, MMM yyyy");
                long rowMillis = cursor.getLong(cursor.getColumnIndex("date"));
                java.util.Date rowDate = new java.util.Date(rowMillis);
                String currentHeading = dayFormat.format(rowDate);
                String previousDateHeading = "";
                if (cursor.moveToPosition(rowPosition - 1)) {
                    rowMillis = cursor.getLong(cursor.getColumnIndex("date"));
                    rowDate = new java.util.Date(rowMillis);
                    previousDateHeading = dayFormat.format(rowDate);
                }

                cursor.moveToPosition(rowPosition);
                return previousDateHeading.equalsIgnoreCase("") || !currentHeading.equalsIgnoreCase(previousDateHeading);
        }
    }
}
