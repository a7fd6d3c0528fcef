/*
 * Collects a transfer's country, transaction type, account type, account number, notification
 * number and amount. Each spinner's ArrayAdapter wraps one of this fragment's lists, so the load
 * methods clear and refill those lists in place and then call notifyDataSetChanged. Country names
 * come from the hosting MoneyTransferActivity's countryList; service and account types come from
 * the bank list on the activity's shared connection, and loadTransactionTypes ends by calling
 * loadAccountTypes for the chosen type. Confirm mode reselects the activity's saved indices,
 * report mode clears the inputs on resume, and the result receiver is registered in onResume and
 * unregistered in onPause.
 */
package app.moneytransfer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.TransferFormReceiver;
import androidx.fragment.app.Fragment;

import com.mxtone.m87282.R;
import com.elvalio.itelmobiledialer.mobilemoney.MoneyTransferActivity;
import com.elvalio.itelmobiledialer.util.AppUtil;
import com.elvalio.itelmobiledialer.util.BankListInfo;
import com.elvalio.itelmobiledialer.util.ContactPicker;

import java.util.ArrayList;

public class MoneyTransferInputFragment extends Fragment {
	public TextView amountLabel;
    public EditText transactionNumberInput;
    public EditText notificationNumberInput;
    public EditText amountInput;
    public LinearLayout accountNumberHolder;
    public Spinner countrySpinner;
    public Spinner transactionTypeSpinner;
    public Spinner accountTypeSpinner;
    /**
     * Backs accountTypeAdapter; loaders must refill this same list rather than replace it, or the
     * spinner stops seeing changes.
     */
    public ArrayList accountTypes;
    public ArrayList selectedAccountTypes;
    /**
     * Backs transactionTypeAdapter and holds service type names in serviceTypes order, so a
     * spinner position is also a serviceTypes index.
     */
    public ArrayList transactionTypes;
    /**
     * Backs countryAdapter in countryList order, so a spinner position is also a countryList
     * index, as selectCountry assumes.
     */
    public ArrayList countryNames;
    /**
     * After each load this refers to the bank list's own list; its index i pairs with entry i of
     * accountTypesByService in loadAccountTypes.
     */
    public ArrayList serviceTypes;
    public ArrayList accountTypesByService;
    public ArrayAdapter countryAdapter;
    public ArrayAdapter accountTypeAdapter;
    public ArrayAdapter transactionTypeAdapter;
    /**
     * True from onCreate until onDestroyView; onResume loads data only while it is true.
     */
    public boolean isAttached;
    public Handler handler;
    public String fragmentTag;
    public int amountValidity;
    /**
     * Id of the CountryItem picked through selectCountry; 0 before any pick and after a
     * report-mode reset.
     */
    public int selectedCountryId;
    public int selectedCountryIndex;
    public String selectedTransactionNumber;
    public String selectedAmount;
    public String selectedNotificationNumber;
    /**
     * Fixed in onCreate: true when the activity's tag at creation equals CONFIRM, which makes each
     * loader reselect the activity's saved index instead of 0.
     */
    public boolean isConfirmMode;
    public boolean countryRequestStarted;
    public static volatile boolean sLoading;
    /** Cleared when the quote answer arrives. */
    public static boolean amountRequestPending;

    /**
     * Only field defaults; lists, adapters and views are created in onCreateView, so no load
     * method can run before it.
     */
    public MoneyTransferInputFragment() {
        this.selectedCountryId = 0;
        this.selectedTransactionNumber = "";
        this.selectedAmount = "";
        this.selectedNotificationNumber = "";
        this.isConfirmMode = false;
        this.countryRequestStarted = false;
    }

    @Override
    public final View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        // attachToRoot is false because the fragment machinery adds the returned view to the
        // container.
        final View rootView = inflater.inflate(R.layout.money_transfer_input_layout, container, false);
        this.countryNames = new ArrayList();
        this.transactionTypes = new ArrayList();
        this.accountTypes = new ArrayList();
        this.selectedAccountTypes = new ArrayList();
        this.serviceTypes = new ArrayList();
        this.accountTypesByService = new ArrayList();
        final ScrollView inputHolder = rootView.findViewById(R.id.input_holder);
        this.accountNumberHolder = rootView.findViewById(R.id.account_number_holder);
        final LinearLayout notificationNumberHolder = rootView.findViewById(R.id.notification_number_holder);
        final ImageButton selectContact = rootView.findViewById(R.id.contact_picker);
        selectContact.setOnClickListener(new AccountContactPickListener(this));
        final ImageButton notificationContact = rootView.findViewById(R.id.notification_contact_picker);
        notificationContact.setOnClickListener(new NotificationContactPickListener(this));
        this.amountLabel = rootView.findViewById(R.id.amount_label);
        this.transactionNumberInput = rootView.findViewById(R.id.transaction_number);
        this.amountInput = rootView.findViewById(R.id.amount);
        this.notificationNumberInput = rootView.findViewById(R.id.notification_number);
        this.countrySpinner = rootView.findViewById(R.id.country_name);
        // The country spinner uses selection action 0 and the transaction type spinner action 1;
        // the account type spinner gets no listener.
        this.countrySpinner.setOnItemSelectedListener(new SpinnerSelectionListener(this, 0));
        // The adapter wraps countryNames itself, so loadCountries updates the spinner by editing
        // that list and notifying.
        this.countryAdapter = new ArrayAdapter(this.getActivity(), R.layout.simple_spinner_item, this.countryNames);
        this.countrySpinner.setAdapter(this.countryAdapter);
        this.transactionTypeSpinner = rootView.findViewById(R.id.transaction_type);
        this.transactionTypeAdapter = new ArrayAdapter(this.getActivity(), R.layout.simple_spinner_item, this.transactionTypes);
        this.transactionTypeSpinner.setAdapter(this.transactionTypeAdapter);
        this.accountTypeSpinner = rootView.findViewById(R.id.account_type);
        this.accountTypeAdapter = new ArrayAdapter(this.getActivity(), R.layout.simple_spinner_item, this.accountTypes);
        this.accountTypeSpinner.setAdapter(this.accountTypeAdapter);
        this.transactionTypeSpinner.setOnItemSelectedListener(new SpinnerSelectionListener(this, 1));
        final Button submitButton = rootView.findViewById(R.id.submit_button);
        submitButton.setOnClickListener(new SubmitClickListener(this));
        return rootView;
    }

    @Override
    public final void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
        // Cancelled picks leave both fields untouched.
        if (resultCode == Activity.RESULT_OK) {
            // Request code 12321 fills the transaction number field and 12323 the notification
            // number field; other codes are ignored.
            if (requestCode == 12321) {
                final Uri contactUri = intent.getData();
                final String contactNumber = ContactPicker.getInstance().getNumberFromUri(this.getActivity().getApplicationContext(), contactUri);
                // A null lookup result leaves the field unchanged.
                if (contactNumber != null) {
                    // Keeps digits only, so a picked "(12) 34-5" becomes "12345".
                    final String phoneNumber = contactNumber.replaceAll("\\D", "");
                    this.transactionNumberInput.setText(phoneNumber);
                }
            } else if (requestCode == 12323) {
                final Uri contactUri = intent.getData();
                final String contactNumber = ContactPicker.getInstance().getNumberFromUri(this.getActivity().getApplicationContext(), contactUri);
                if (contactNumber != null) {
                    final String phoneNumber = contactNumber.replaceAll("\\D", "");
                    this.notificationNumberInput.setText(phoneNumber);
                }
            }
        }
    }

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.isAttached = true;
        // Requires the host to be a MoneyTransferActivity; the tag is read once here and not
        // refreshed on later resumes.
        this.fragmentTag = ((MoneyTransferActivity) this.getActivity()).currentFragmentTag;
        this.isConfirmMode = MoneyTransferActivity.CONFIRM.equals(this.fragmentTag);
    }

    /**
     * This same instance must be passed to both register and unregister, or the unregister in onPause()
     * cannot match it.
     */
    public final TransferFormReceiver resultReceiver = new TransferFormReceiver(10, this);

    @Override
    public final void onResume() {
        super.onResume();

        // A new Handler is made on each resume, bound to the main thread's looper since onResume
        // runs there.
        this.handler = new Handler();

        // The receiver hears bank list, country list, login success and amount retry broadcasts;
        // each action string must match its sender's exactly.
        IntentFilter filter = new IntentFilter();
        filter.addAction("bank_list_action");
        filter.addAction("counrty_list_action");
        filter.addAction("login_success_action");
        filter.addAction("retry_amount_request_action");
        // Registered on every onResume() and unregistered in onPause(), so registrations stay paired.
        AppUtil.registerReceiver(requireContext(), resultReceiver, filter);

        // onCreate() sets isAttached, so the first onResume() loads data. After onDestroyView() clears the
        // flag, the next onResume() skips loading and only sets the flag again.
        if (this.isAttached) {
            // Rebuilds the country spinner, selecting index 0 unless confirm mode restores the
            // saved country index.
            loadCountries(0);
            // Report mode forgets earlier input and clears the three text fields, so the form
            // reopens blank.
            if (fragmentTag.equals(MoneyTransferActivity.REPORT)) {
                this.selectedCountryId = 0;
                this.selectedTransactionNumber = "";
                this.selectedAmount = "";
                this.selectedNotificationNumber = "";
                this.transactionNumberInput.setText(this.selectedTransactionNumber);
                this.amountInput.setText(this.selectedAmount);
                this.notificationNumberInput.setText(this.selectedNotificationNumber);
            } else if (this.fragmentTag.equals(MoneyTransferActivity.CONFIRM)) {
                // Confirm mode also restores the transaction and account type selections.
                loadTransactionTypes();
            }
        } else {
            this.isAttached = true;
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        try {
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered; that case is swallowed so onPause always completes.
            requireContext().unregisterReceiver(resultReceiver);
        } catch (IllegalArgumentException e) {
            //ignored
        }
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        this.isAttached = false;
    }

    /**
     * Rebuilds the transaction type spinner from the shared connection's bank list, then loads
     * account types for the selected type. Requires bankList to be set, since its serviceTypes
     * field is read directly. Example: serviceTypes [A, B, C] with a saved index of 1 in confirm
     * mode selects B and calls loadAccountTypes("B").
     */
    public final void loadTransactionTypes() {
		// Clearing the lists first means a missing service type list leaves both spinners empty.
		this.transactionTypes.clear();
		this.accountTypes.clear();
		this.selectedAccountTypes.clear();
		BankListInfo bankListInfo = (BankListInfo) MoneyTransferActivity.connection.bankList;
		this.serviceTypes = (ArrayList) bankListInfo.serviceTypes;
		if(this.serviceTypes != null && this.serviceTypes.size() > 0) {
			for(int i=0; i<this.serviceTypes.size(); i++) {
				this.transactionTypes.add((String) this.serviceTypes.get(i));
			}
		}
		
		// The account spinner is notified while empty; loadAccountTypes refills it only when a
		// service type exists at the chosen index.
		this.transactionTypeAdapter.notifyDataSetChanged();
		this.accountTypeAdapter.notifyDataSetChanged();
		int selectedTransactionTypeInd = 0;
		if(this.isConfirmMode) {
			selectedTransactionTypeInd = ((MoneyTransferActivity)this.getActivity()).selectedTransactionTypeIndex;
		}
		// No service type at that index (none at all, or a stale saved index): nothing to load.
		if (this.serviceTypes == null || selectedTransactionTypeInd >= this.serviceTypes.size()) {
			return;
		}
		this.transactionTypeSpinner.setSelection(selectedTransactionTypeInd);
		this.loadAccountTypes((String)this.serviceTypes.get(selectedTransactionTypeInd));
	}
	
	/**
	 * Finds the requested name in serviceTypes by linear search, the first match winning on
	 * duplicates, and fills the account spinner from accountTypesByService at that same index.
	 * Example: serviceTypes [A, B] and accountTypesByService [[x], [y, z]] with "B" gives i = 1
	 * and accounts [y, z].
	 */
	public final void loadAccountTypes(String requestedServiceType) {
		this.accountTypes.clear();
		this.selectedAccountTypes.clear();
		
		BankListInfo bankListInfo = (BankListInfo) MoneyTransferActivity.connection.bankList;
		this.serviceTypes = (ArrayList) bankListInfo.serviceTypes;
		this.accountTypesByService = (ArrayList) bankListInfo.accountTypesByService;

		int i = 0;
		// After the loop i is the match index, or equals size when nothing matched.
		for (i = 0; i < this.serviceTypes.size(); i++) {
			if (((String) this.serviceTypes.get(i)).equals(requestedServiceType)) {
				break;
			}
		}
		// no matching service type
		if (i == this.serviceTypes.size()) {
			i = -1;
		}
		
		// Unknown name: shows a toast and returns with accountTypes already cleared.
		if(i == -1) {
			Toast.makeText(this.getActivity(), R.string.no_service_type_found, Toast.LENGTH_SHORT).show();
			return;
		}
		
		// A null or empty accountTypesByService leaves the account list empty; otherwise it needs
		// an entry at index i.
		if (this.accountTypesByService != null && this.accountTypesByService.size() > 0) {
			ArrayList selectedAccountTypes = (ArrayList) this.accountTypesByService.get(i);
			if (selectedAccountTypes.size() > 0) {
				for (int j = 0; j < selectedAccountTypes.size(); j++) {
					this.accountTypes.add((String) selectedAccountTypes.get(j));
				}
			}

		}
		this.accountTypeAdapter.notifyDataSetChanged();
		int selectedAccountTypeInd = 0;
		// Confirm mode reselects the activity's saved account type index; otherwise the first
		// entry is selected.
		if (this.isConfirmMode) {
			selectedAccountTypeInd = ((MoneyTransferActivity)this.getActivity()).selectedAccountTypeIndex;
		}
		this.accountTypeSpinner.setSelection(selectedAccountTypeInd);
	}
	
	/**
	 * Copies each CountryItem name from the activity's countryList in order. The argument is the
	 * index to select, replaced by the activity's saved country index in confirm mode.
	 */
	public final void loadCountries(int selectedCountryInd) {
		this.countryNames.clear();
		for (int i = 0; i < ((MoneyTransferActivity) this.getActivity()).countryList.size(); i++) {
			countryNames.add(((CountryItem) ((MoneyTransferActivity) this.getActivity()).countryList.get(i)).name);
		}
		
		this.countryAdapter.notifyDataSetChanged();
		
		if(this.isConfirmMode) {
			selectedCountryInd = ((MoneyTransferActivity)this.getActivity()).selectedCountryIndex;
		}
		this.countrySpinner.setSelection(selectedCountryInd);
	}

    /**
     * Maps a spinner position to the CountryItem id at the same countryList index, stores it and
     * starts a TransferTask with action 1; the position must be inside countryList.
     */
    public static void selectCountry(final MoneyTransferInputFragment fragment, final int selectedCountryInd) {
        fragment.selectedCountryId = ((CountryItem) ((MoneyTransferActivity) fragment.getActivity()).countryList.get(selectedCountryInd)).id;
        new TransferTask(fragment,1).execute(new Void[0]);
    }

    public static void showAlert(final MoneyTransferInputFragment fragment, final String message) {
        // One positive button, handled by a DismissClickListener built for this fragment.
        new AlertDialog.Builder(fragment.getActivity()).setMessage(message).setPositiveButton(android.R.string.yes, new DismissClickListener(fragment)).show();
    }
}
