package app.topup;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.mxtone.m87282.R;
import com.elvalio.itelmobiledialer.topup.MobileTopUpActivity;

import java.util.ArrayList;
import java.util.Iterator;

public final class OperatorSelectedListener implements AdapterView.OnItemSelectedListener {
    public final int mode;
    public final MobileTopUpActivity activity;

    public OperatorSelectedListener(MobileTopUpActivity mobileTopUpActivity, int i) {
        this.mode = i;
        this.activity = mobileTopUpActivity;
    }

    private void onSpinnerIgnored(AdapterView<?> adapterView) {
    }

    private void onSpinnerDisabled(AdapterView<?> adapterView) {
    }

    @Override
    public final void onItemSelected(AdapterView<?> adapterView, View view, int i, long j) {
        switch (this.mode) {
            case 0:
                MobileTopUpActivity mobileTopUpActivity = this.activity;
                String obj = mobileTopUpActivity.operatorSpinner.getSelectedItem().toString();
                Iterator it = ((ArrayList) mobileTopUpActivity.topUpClient.operatorList.operators).iterator();
                int i2 = 0;
                while (it.hasNext()) {
                    if (((TopUpOption) it.next()).name.equals(obj)) {
                        break;
                    }
                    i2++;
                }
                // No operator of that name (a stale spinner): leave the products as they are.
                if (i2 >= ((ArrayList) mobileTopUpActivity.topUpClient.operatorList.operators).size()) {
                    return;
                }
                int size = ((ArrayList) ((ArrayList) mobileTopUpActivity.topUpClient.operatorList.products).get(i2)).size();
                CharSequence[] charSequenceArr = new String[size];
                for (int intValue = (int) (long) Integer.valueOf(0); intValue < size; intValue++) {
                    charSequenceArr[intValue] = ((TopUpOption) ((ArrayList) ((ArrayList) mobileTopUpActivity.topUpClient.operatorList.products).get(i2)).get(intValue)).name;
                }
                ArrayAdapter adapter = new ArrayAdapter<>(mobileTopUpActivity, R.layout.simple_spinner_item, charSequenceArr);
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                mobileTopUpActivity.productSpinner.setAdapter(adapter);
                return;
            default:
                new TopUpRequestTask(this, i).execute(new String[]{""});
                return;
        }
    }

    @Override
    public final void onNothingSelected(AdapterView<?> adapterView) {
        switch (this.mode) {
        }
    }
}
