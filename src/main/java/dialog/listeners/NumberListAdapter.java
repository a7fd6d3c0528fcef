/*
 * List adapter that serves two screens, chosen by which constructor runs. In mode 0 it is a
 * checkbox number picker inside a ConfirmDialogue with String items, and in mode 1 it is a
 * contact's number list in ShowDetailsActivity with ContactKey items. getView reuses row views
 * through a holder kept in each view's tag. In mode 0 it keeps one checkedStates entry per number,
 * which ContactCheckedListener updates and ConfirmResultListener reads. In mode 1 each row gets
 * call and SMS buttons wired to ActionClickListener.
 */
package dialog.listeners;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.TextView;

import app.db.ContactKey;
import app.phonebook.listeners.ActionClickListener;
import app.phonebook.listeners.DetailViewHolder;

import com.mxtone.m87282.R;
import com.elvalio.itelmobiledialer.dialogues.ConfirmDialogue;
import com.elvalio.itelmobiledialer.phonebook.ShowDetailsActivity;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.signalling.SipSettings;
import com.elvalio.itelmobiledialer.util.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public final class NumberListAdapter extends ArrayAdapter{
	/**
	 * Held as BaseActivity and cast back in getView according to mode.
	 */
	public final BaseActivity activity;
	// 0: number picker in ConfirmDialogue, 1: numbers in ShowDetailsActivity
	public final int mode;
	/**
	 * Appends one false entry per number to the dialogue's checkedStates. getView reads
	 * checkedStates by row position, so any entries already in the list would be matched to the
	 * first rows.
	 */
	public NumberListAdapter(ConfirmDialogue from, ConfirmDialogue context, List<String> objects) {
		super(context, R.layout.multiple_number_row, objects);
		mode = 0;
		activity = from;
		for (int i = 0; i < objects.size(); i++) {
			from.checkedStates.add(false);
		}
	}
	
	/**
	 * No checked state is kept for detail rows.
	 */
	public NumberListAdapter(ShowDetailsActivity from, ShowDetailsActivity context, ArrayList<ContactKey> objects) {
		super(context, R.layout.phonebook_number_row, objects);
		mode = 1;
		activity = from;
	}
	@Override
	public View getView (int position, View convertView, ViewGroup parent){
		switch (mode){
			case 0:
				ConfirmDialogue confirmActivity = (ConfirmDialogue)activity;
				ContactRowHolder contactHolder;
				if(convertView == null){
					LayoutInflater inflater = confirmActivity.getLayoutInflater();
					convertView = inflater.inflate(R.layout.multiple_number_row, parent, false);
					contactHolder = new ContactRowHolder();
					contactHolder.numberText = (TextView) convertView.findViewById(R.id.phone_number);
					contactHolder.selectBox = (CheckBox) convertView.findViewById(R.id.item_select);									
					convertView.setTag(contactHolder);
				}else {
					contactHolder = (ContactRowHolder) convertView.getTag();
				}
				// The shown text keeps its formatting, while number strips every non-digit, for
				// example "(555) 010-2000" becomes "5550102000". ContactCheckedListener compares
				// that value with pickedNumber.
				contactHolder.numberText.setText((String)getItem(position));
				contactHolder.number = ((String)getItem(position)).replaceAll("\\D", "");
				// The listener is replaced before setChecked. If restoring the saved state fires
				// it, it then acts on this row's position rather than the one the recycled view
				// last showed.
				contactHolder.selectBox.setOnCheckedChangeListener(new ContactCheckedListener(this, position));
				contactHolder.selectBox.setChecked(confirmActivity.checkedStates.get(position));			
				break;
			default:
				DetailViewHolder detailHolder;
				
				if(convertView == null){
					LayoutInflater inflater = ((ShowDetailsActivity)activity).getLayoutInflater();
					convertView = inflater.inflate(R.layout.phonebook_number_row, parent, false);
					detailHolder = new DetailViewHolder();
					detailHolder.numberView = (TextView)convertView.findViewById(R.id.number);
					detailHolder.typeView = (TextView)convertView.findViewById(R.id.type);
					detailHolder.callButton = (ImageButton) convertView.findViewById(R.id.call_button);
					detailHolder.smsButton = (ImageButton) convertView.findViewById(R.id.sms_button);
					convertView.setTag(detailHolder);
				}else{
					detailHolder = (DetailViewHolder) convertView.getTag();
				}
				// Call and SMS actions use groupId, the same value shown as the number.
				detailHolder.number = ((ContactKey) getItem(position)).groupId;
				detailHolder.numberView.setText(((ContactKey)getItem(position)).groupId);
				detailHolder.typeView.setText(((ContactKey)getItem(position)).callerId);
				
				boolean v2 = SIPProvider.v2;
				
				// Both branches set visibility because a recycled row may carry the other state.
				// The SMS button shows only when the STUN info from SipSettings has its SMS flag
				// set.
				if(SipSettings.getStunInfo().SMS){
					detailHolder.smsButton.setVisibility(View.VISIBLE);
				}
				else{
					detailHolder.smsButton.setVisibility(View.GONE);
				}
				
				// ActionClickListener gets code 0 for the call button and 1 for the SMS button,
				// plus the holder whose number was set above.
				detailHolder.callButton.setOnClickListener(new ActionClickListener(this, 0, detailHolder));				
				detailHolder.smsButton.setOnClickListener(new ActionClickListener(this, 1, detailHolder));
		}
		return convertView;		
	}
}
