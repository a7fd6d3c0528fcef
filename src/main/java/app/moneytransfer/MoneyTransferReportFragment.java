/*
 * Lists the mobile money log rows from DialerStore and keeps the list current. A ContentObserver
 * on the log URI re-queries the store on each change and swaps the result into the adapter. The
 * new-transfer and refresh buttons share one listener class, told apart by 0 and 1.
 */
package app.moneytransfer;

import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import app.db.DialerStore;

import com.mxtone.m87282.R;

/** The transfer history page: the mobilemoneylog rows, "new transfer" and "refresh pending". */
public class MoneyTransferReportFragment extends Fragment {
    /** Set while a status refresh waits for its login answer. */
    public static boolean awaitingLogin;
    public TransactionLogAdapter adapter;
    public ContentObserver logObserver;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.money_transfer_report_layout, container, false);
        final DialerStore store = DialerStore.getInstance(getActivity());
        this.adapter = new TransactionLogAdapter(this, store.getMobileMoneyLogs());
        ((ListView) view.findViewById(R.id.transfer_log_list)).setAdapter(this.adapter);
        view.findViewById(R.id.new_transfer_button).setOnClickListener(new MoneyTransferClickListener(this, 0));
        view.findViewById(R.id.refresh_button).setOnClickListener(new MoneyTransferClickListener(this, 1));
        // The Handler binds to the thread running onCreateView, so onChange and the swap run on
        // that thread.
        this.logObserver = new ContentObserver(new Handler()) {
            @Override
            public void onChange(boolean selfChange) {
                adapter.swapCursor(store.getMobileMoneyLogs());
            }
        };
        // Passing false means only changes to this exact URI fire, not changes to URIs beneath it.
        getActivity().getContentResolver().registerContentObserver(DialerStore.mobileMoneyLogUri, false, this.logObserver);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Each onCreateView registers a new observer, so it must be removed here, or old observers
        // would keep re-querying for a view that is gone.
        getActivity().getContentResolver().unregisterContentObserver(this.logObserver);
    }
}
