/*
 * Turns a cursor of log records into a list where each run of records follows a date header. The
 * constructor and swapCursor walk the cursor once and build three parallel indexes keyed by list
 * position: rowIsHeader, rowPositions and headerLabels. A new header opens whenever a record's
 * formatted day differs from the previous record's, so same-day records must be adjacent to share
 * one header. getView and getItem turn a list position back into a cursor row through rowPositions
 * and read columns there, which leaves the cursor moved after each call.
 */
package app.moneytransfer;

import android.database.Cursor;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mxtone.m87282.R;
import com.elvalio.itelmobiledialer.topup.TopUpLogReportActivity;
import com.elvalio.itelmobiledialer.util.AppUtil;

import contacts.ContactCache;
import app.topup.TopUpLogViewHolder;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * Shows a cursor of transfer log entries as a flat list with one date header before each run of
 * same-day entries. mode 0 renders for a MoneyTransferReportFragment host and mode 1 for a
 * TopUpLogReportActivity host.
 */
public final class TransactionLogAdapter extends BaseAdapter {
	/**
	 * Read by position; getItem and getView move it, so its position is meaningful only right
	 * after one of those calls.
	 */
	public Cursor cursor;
	/**
	 * Maps a header's list position, as an Integer, to its label: "Today", "Yesterday" or the day
	 * in the dd, MMM yyyy pattern.
	 */
	public HashMap headerLabels;
	/**
	 * For each list position, the number of headers before it; a record's cursor row is its list
	 * position minus this value.
	 */
	public ArrayList rowPositions;
	/**
	 * For each list position, true for a header and false for a record; its size equals getCount.
	 */
	public ArrayList rowIsHeader;
	public int mode;
	/**
	 * getView casts this by mode, so it must be a MoneyTransferReportFragment in mode 0 and a
	 * TopUpLogReportActivity for any other mode.
	 */
	public Object host;

	public TransactionLogAdapter(MoneyTransferReportFragment fragment, Cursor cursor) {
		// The index is built from the cursor first, then mode and host are set.
		this(cursor);
		this.mode = 0;
		this.host = fragment;
	}
	
	public TransactionLogAdapter(TopUpLogReportActivity activity) {
		// Starts with no cursor, so getCount is 0 until swapCursor supplies one.
		this((Cursor) null);
		this.mode = 1;
		this.host = activity;
	}
	
	public TransactionLogAdapter(Cursor cursor) {
		this.cursor = cursor;
		this.headerLabels = new HashMap();
		this.rowPositions = new ArrayList();
		this.rowIsHeader = new ArrayList();

		// The key has day resolution in the default time zone, so two timestamps share a header
		// exactly when they format to the same day.
		SimpleDateFormat sdf = new SimpleDateFormat("dd, MMM yyyy");
		int row = 0;
		// Example with records on days D1, D1, D2: list positions are header 0, record 1, record
		// 2, header 3, record 4, and rowPositions is [0, 1, 1, 1, 2], giving cursor rows 1-1=0,
		// 2-1=1 and 4-2=2.
		int position = 0;
		String lastDate = "";
		// An empty cursor fails moveToFirst and leaves all three indexes empty.
		if ((this.cursor != null) && this.cursor.moveToFirst()) {
			do {
				// Requires a date column holding epoch milliseconds.
				long millis = this.cursor.getLong(this.cursor.getColumnIndex("date"));
				String date = sdf.format(new Date(millis));
				if (!lastDate.equals(date)) {
					// "Today" and "Yesterday" are judged against the clock when the index is
					// built, so labels stay fixed until the cursor is swapped.
					if (date.equals(sdf.format(new Date()))) {
						this.headerLabels.put(row, "Today");
					} else if (date.equals(sdf.format(new Date(System.currentTimeMillis() - DateUtils.DAY_IN_MILLIS)))) {
						this.headerLabels.put(row, "Yesterday");
					} else {
						this.headerLabels.put(row, date);
					}
					lastDate = date;
					// Header entry: it records the headers before it, then position grows so later
					// records subtract one more.
					this.rowPositions.add(position);
					this.rowIsHeader.add(true);
					row++;
					position++;
				}
				// Record entry: row advances for every list position, position only for headers.
				this.rowPositions.add(position);
				this.rowIsHeader.add(false);
				row++;
			} while (this.cursor.moveToNext());
		}
	}
	
	@Override
	public int getViewTypeCount() {
		// Type 0 is a record row and type 1 a header, letting ListView recycle each kind
		// separately.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// position must be below getCount.
		Boolean isHeader = (Boolean) rowIsHeader.get(position);
		if (isHeader) {
			return 1;
		} else {
			return 0;
		}
	}

	@Override
	public int getCount() {
		// Headers plus records.
		return this.rowPositions.size();
	}

	@Override
	public Object getItem(int position) {
		// Only moves the cursor to the record for this position and returns null, so callers read
		// the cursor afterwards; a header position lands on the row of the record just below it.
		if (this.cursor != null) {
			this.cursor.moveToPosition((position - (Integer) this.rowPositions.get(position)));
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		// The list position doubles as the id.
		return position;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		// Mode 0 inflates through the fragment's activity with the money transfer layouts; any
		// other mode uses the host activity and top-up layouts with the same binding steps.
		if(this.mode == 0) {
			final int typeIndex = getItemViewType(position);
			LogViewHolder viewHolder;
			// getCount is 0 for a null or empty cursor, so this normally holds; if the cursor is
			// empty, the given view is returned unchanged, possibly null.
			if (this.cursor.getCount() > 0) {
				if (typeIndex == 0) {
					if (view == null) {
						view = ((MoneyTransferReportFragment) this.host).getActivity().getLayoutInflater().inflate(R.layout.money_transfer_log_items, null);
						viewHolder = new LogViewHolder();
						viewHolder.viewType = typeIndex;
						viewHolder.nameView = view.findViewById(R.id.pcl_name);
						viewHolder.statusView = view.findViewById(R.id.pcl_type);
						viewHolder.numberView = view.findViewById(R.id.pcl_number);
						viewHolder.timeView = view.findViewById(R.id.pcl_time);
						viewHolder.contactImage = view.findViewById(R.id.contact_image);
						viewHolder.amountView = view.findViewById(R.id.pcl_duration);
						view.setTag(viewHolder);
					} else {
						viewHolder = (LogViewHolder) view.getTag();
						// A recycled view built for the other type gets its child views looked up
						// again.
						if (viewHolder.viewType != typeIndex) {
							viewHolder.viewType = typeIndex;
							viewHolder.nameView = view.findViewById(R.id.pcl_name);
							viewHolder.statusView = view.findViewById(R.id.pcl_type);
							viewHolder.numberView = view.findViewById(R.id.pcl_number);
							viewHolder.timeView = view.findViewById(R.id.pcl_time);
							viewHolder.contactImage = view.findViewById(R.id.contact_image);
							viewHolder.amountView = view.findViewById(R.id.pcl_duration);
						}
					}
				
					// Example: list position 4 with rowPositions value 2 reads cursor row 2.
					this.cursor.moveToPosition(position - ((Integer) this.rowPositions.get(position)).intValue());
					final String number = this.cursor.getString(this.cursor.getColumnIndex("number"));
					final String amount = this.cursor.getString(this.cursor.getColumnIndex("amount"));
					final int status = this.cursor.getInt(this.cursor.getColumnIndex("status"));
					final long time = this.cursor.getLong(this.cursor.getColumnIndex("date"));
					// Name lookup is by the raw number string; with no cached name the number
					// becomes the name and the second line shows the unknown label.
					String name = (String) ContactCache.numberToName.get(number);
					if (name == null || name.equals("")) {
						name = number;
						viewHolder.nameView.setText(number);
						viewHolder.numberView.setText(((MoneyTransferReportFragment) this.host).getString(R.string.unknown));
					} else {
						viewHolder.nameView.setText(name);
						viewHolder.numberView.setText(number);
					}

					// Time of day only; the header carries the date.
					viewHolder.timeView.setText(DateFormat.getTimeInstance(DateFormat.SHORT).format(new Date(time)));
					// Status 1 shows success in green, 0 failed in red, and any other value
					// pending in orange.
					if (status == 1) {
						viewHolder.statusView.setText(((MoneyTransferReportFragment) this.host).getString(R.string.success));
						viewHolder.statusView.setTextColor(((MoneyTransferReportFragment) this.host).getResources().getColor(R.color.appGreen));
					} else if(status == 0) {
						viewHolder.statusView.setText(((MoneyTransferReportFragment)this.host).getString(R.string.failed));
						viewHolder.statusView.setTextColor(((MoneyTransferReportFragment)this.host).getResources().getColor(R.color.red));
					} else {
						viewHolder.statusView.setText(((MoneyTransferReportFragment)this.host).getString(R.string.pending));
						viewHolder.statusView.setTextColor(((MoneyTransferReportFragment)this.host).getResources().getColor(R.color.orange));
					}
					// Without a cached photo URI the avatar is drawn from the name, which is the
					// number when no contact name was found.
					final String photoUri = (String) ContactCache.numberToPhotoUri.get(number);
					if (TextUtils.isEmpty(photoUri)) {
						AppUtil.setNameAvatar(name, viewHolder.contactImage);
					} else {
						AppUtil.loadContactImage(((MoneyTransferReportFragment) this.host).getActivity(), photoUri, viewHolder.contactImage, name);
					}
					// Shows the amount string as stored, after the localized amount label.
					viewHolder.amountView.setText(((MoneyTransferReportFragment)this.host).getString(R.string.amount) + ": " + amount);
				
					this.cursor.getLong(this.cursor.getColumnIndex("transactionid"));
				} else {
					if (view == null) {
						view = ((MoneyTransferReportFragment) this.host).getActivity().getLayoutInflater().inflate(R.layout.money_transfer_log_header, null);
						viewHolder = new LogViewHolder();
						viewHolder.viewType = typeIndex;
						viewHolder.timeView = view.findViewById(R.id.pcl_header);
						view.setTag(viewHolder);
					} else {
						viewHolder = (LogViewHolder) view.getTag();
						if (viewHolder.viewType != typeIndex) {
							viewHolder.viewType = typeIndex;
							viewHolder.timeView = view.findViewById(R.id.pcl_header);
						}
					}
					// headerLabels holds a label for every position rowIsHeader marks true.
					viewHolder.timeView.setText((CharSequence) this.headerLabels.get(position));
				}
			}
			return view;
		} else {
			// Same binding as mode 0, with TopUpLogViewHolder and its iconView, top-up layouts,
			// and the host activity used directly as context.
			final int typeIndex = getItemViewType(position);
			TopUpLogViewHolder viewHolder;
			if (this.cursor.getCount() > 0) {
				if (typeIndex == 0) {
					if (view == null) {
						view = ((TopUpLogReportActivity)this.host).getLayoutInflater().inflate(R.layout.mtu_log_items, null);
						viewHolder = new TopUpLogViewHolder();
						viewHolder.viewType = typeIndex;
						viewHolder.nameView = view.findViewById(R.id.pcl_name);
						viewHolder.statusView = view.findViewById(R.id.pcl_type);
						viewHolder.numberView = view.findViewById(R.id.pcl_number);
						viewHolder.timeView = view.findViewById(R.id.pcl_time);
						viewHolder.iconView = view.findViewById(R.id.contact_image);
						viewHolder.amountView = view.findViewById(R.id.pcl_duration);
						view.setTag(viewHolder);
					} else {
						viewHolder = (TopUpLogViewHolder) view.getTag();
						if (viewHolder.viewType != typeIndex) {
							viewHolder.viewType = typeIndex;
							viewHolder.nameView = view.findViewById(R.id.pcl_name);
							viewHolder.statusView = view.findViewById(R.id.pcl_type);
							viewHolder.numberView = view.findViewById(R.id.pcl_number);
							viewHolder.timeView = view.findViewById(R.id.pcl_time);
							viewHolder.iconView = view.findViewById(R.id.contact_image);
							viewHolder.amountView = view.findViewById(R.id.pcl_duration);
						}
					}
					
					// Same position-to-row conversion as mode 0.
					this.cursor.moveToPosition(position - ((Integer) this.rowPositions.get(position)).intValue());
					
					final String number = this.cursor.getString(this.cursor.getColumnIndex("number"));
					final String amount = this.cursor.getString(this.cursor.getColumnIndex("amount"));
					final int status = this.cursor.getInt(this.cursor.getColumnIndex("status"));
					final long time = this.cursor.getLong(this.cursor.getColumnIndex("date"));
					String name = (String) ContactCache.numberToName.get(number);
					if (name == null || name.equals("")) {
						name = number;
						viewHolder.nameView.setText(number);
						viewHolder.numberView.setText(((TopUpLogReportActivity) this.host).getString(R.string.unknown));
					} else {
						viewHolder.nameView.setText(name);
						viewHolder.numberView.setText(number);
					}

					viewHolder.timeView.setText(DateFormat.getTimeInstance(DateFormat.SHORT).format(new Date(time)));
					if (status == 1) {
						viewHolder.statusView.setText(((TopUpLogReportActivity) this.host).getString(R.string.success));
						viewHolder.statusView.setTextColor(((TopUpLogReportActivity) this.host).getResources().getColor(R.color.appGreen));
					} else if(status == 0) {
						viewHolder.statusView.setText(((TopUpLogReportActivity)this.host).getString(R.string.failed));
						viewHolder.statusView.setTextColor(((TopUpLogReportActivity)this.host).getResources().getColor(R.color.red));
					} else {
						viewHolder.statusView.setText(((TopUpLogReportActivity)this.host).getString(R.string.pending));
						viewHolder.statusView.setTextColor(((TopUpLogReportActivity)this.host).getResources().getColor(R.color.orange));
					}
					final String photoUri = (String) ContactCache.numberToPhotoUri.get(number);
					if (TextUtils.isEmpty(photoUri)) {
						AppUtil.setNameAvatar(name, viewHolder.iconView);
					} else {
						AppUtil.loadContactImage(((TopUpLogReportActivity) this.host), photoUri, viewHolder.iconView, name);
					}
					viewHolder.amountView.setText(((TopUpLogReportActivity) this.host).getString(R.string.amount) + ": " + amount);
					
					this.cursor.getLong(this.cursor.getColumnIndex("_id"));
				} else {
					if (view == null) {
						view = ((TopUpLogReportActivity) this.host).getLayoutInflater().inflate(R.layout.mtu_log_header, null);
						viewHolder = new TopUpLogViewHolder();
						viewHolder.viewType = typeIndex;
						viewHolder.timeView = view.findViewById(R.id.pcl_header);
						view.setTag(viewHolder);
					} else {
						viewHolder = (TopUpLogViewHolder) view.getTag();
						if (viewHolder.viewType != typeIndex) {
							viewHolder.viewType = typeIndex;
							viewHolder.timeView = view.findViewById(R.id.pcl_header);
						}
					}
					viewHolder.timeView.setText((CharSequence) this.headerLabels.get(position));
				}
			}
			return view;
		}
	}

	/**
	 * Replaces the cursor and rebuilds the three indexes as new collections with the same walk as
	 * the constructor, then notifies the list; passing null empties the list.
	 */
	public void swapCursor(Cursor cursor) {
		this.cursor = cursor;

		this.headerLabels = new HashMap();
		this.rowPositions = new ArrayList();
		this.rowIsHeader = new ArrayList();

		SimpleDateFormat sdf = new SimpleDateFormat("dd, MMM yyyy");
		int row = 0;
		int position = 0;
		String lastDate = "";
		if ((this.cursor != null) && this.cursor.moveToFirst()) {
			do {
				long millis = this.cursor.getLong(this.cursor.getColumnIndex("date"));
				String date = sdf.format(new Date(millis));
				if (!lastDate.equals(date)) {
					if (date.equals(sdf.format(new Date()))) {
						this.headerLabels.put(row, "Today");
					} else if (date.equals(sdf.format(new Date(System.currentTimeMillis() - DateUtils.DAY_IN_MILLIS)))) {
						this.headerLabels.put(row, "Yesterday");
					} else {
						this.headerLabels.put(row, date);
					}
					lastDate = date;
					this.rowPositions.add(position);
					this.rowIsHeader.add(true);
					row++;
					position++;
				}
				this.rowPositions.add(position);
				this.rowIsHeader.add(false);
				row++;
			} while (this.cursor.moveToNext());
		}

		// Called after the indexes are complete so the list reads getCount and view types for the
		// new cursor.
		notifyDataSetChanged();
	}

}
