/*
 * Reacts to spinner selections on the top-up screen in one of two ways, chosen by mode. In mode 0
 * it looks up the selected operator by name in the client's operator list and fills the product
 * spinner with that operator's products. That step relies on operators and products being parallel
 * lists, which TopUpClient builds together. Any other mode starts a TopUpRequestTask with the
 * selected position, and that task uses the position as an index into the client's country list.
 */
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

    public OperatorSelectedListener(MobileTopUpActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    private void onSpinnerIgnored(AdapterView<?> adapterView) {
    }

    private void onSpinnerDisabled(AdapterView<?> adapterView) {
    }

    @Override
    public final void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        switch (this.mode) {
            case 0:
                MobileTopUpActivity mobileTopUpActivity = this.activity;
                String operatorName = mobileTopUpActivity.operatorSpinner.getSelectedItem().toString();
                // Linear search by name: the first operator whose name matches wins, so with
                // operators A, B, C and B selected the index ends at 1; with no match it ends at
                // the list size.
                Iterator it = ((ArrayList) mobileTopUpActivity.topUpClient.operatorList.operators).iterator();
                int operatorIndex = 0;
                while (it.hasNext()) {
                    if (((TopUpOption) it.next()).name.equals(operatorName)) {
                        break;
                    }
                    operatorIndex++;
                }
                // No operator of that name (a stale spinner): leave the products as they are.
                if (operatorIndex >= ((ArrayList) mobileTopUpActivity.topUpClient.operatorList.operators).size()) {
                    return;
                }
                // products.get(i) holds the products of operators.get(i), because handlePacket
                // adds an operator and its product list in the same step.
                int size = ((ArrayList) ((ArrayList) mobileTopUpActivity.topUpClient.operatorList.products).get(operatorIndex)).size();
                CharSequence[] productNames = new String[size];
                for (int index = 0; index < size; index++) {
                    productNames[index] = ((TopUpOption) ((ArrayList) ((ArrayList) mobileTopUpActivity.topUpClient.operatorList.products).get(operatorIndex)).get(index)).name;
                }
                ArrayAdapter adapter = new ArrayAdapter<>(mobileTopUpActivity, R.layout.simple_spinner_item, productNames);
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                mobileTopUpActivity.productSpinner.setAdapter(adapter);
                return;
            default:
                new TopUpRequestTask(this, position).execute(new String[]{""});
                return;
        }
    }

    @Override
    public final void onNothingSelected(AdapterView<?> adapterView) {
        switch (this.mode) {
        }
    }
}
