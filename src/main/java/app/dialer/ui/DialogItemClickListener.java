/*
 * Turns a choice in a list dialog into an action by kind: kind 0 fills RateActivity's number field
 * with the chosen number, kind 1 closes a recharge dialog and broadcasts a registration request,
 * and any other kind adds the chosen number as an SMS recipient on NewSMSActivity. Kind 0 and the
 * default use which as an index into the activity's numbers list, so it must be a valid row of
 * that list or get throws IndexOutOfBoundsException.
 */
package app.dialer.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.elvalio.itelmobiledialer.dialer.ITelMobileDialerGUI;
import com.elvalio.itelmobiledialer.dialer.RateActivity;
import com.elvalio.itelmobiledialer.recharge.RechargeByVoucherActivity;
import com.elvalio.itelmobiledialer.sms.NewSMSActivity;
import com.elvalio.itelmobiledialer.util.AppUtil;
import recharge.RechargeTask;
import sms.SmsRecipient;

public final class DialogItemClickListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final Object target;

    public DialogItemClickListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        switch (this.kind) {
            case 0: {
                RateActivity rateActivity = (RateActivity) this.target;
                // which is the chosen row and indexes numbers directly. replaceAll keeps only digits,
                // so "(12) 34-56" becomes "123456".
                rateActivity.numberField.setText(((String) rateActivity.numbers.get(which)).replaceAll("\\D", ""));
                return;
            }
            case 1: {
                RechargeTask rechargeTask = (RechargeTask) this.target;
                // The dialog is dismissed before the broadcast is sent.
                rechargeTask.alertDialog.dismiss();
                Intent intent = new Intent(ITelMobileDialerGUI.GUI_INTENT);
                intent.putExtra("start_registration", "");
                // The broadcast is local to the app process, reaching only receivers registered
                // for GUI_INTENT; its context is the recharge activity, which must be a
                // RechargeByVoucherActivity.
                LocalBroadcastManager.getInstance((RechargeByVoucherActivity) rechargeTask.rechargeUtil.activity).sendBroadcast(intent);
                return;
            }
            default: {
                NewSMSActivity newSMSActivity = (NewSMSActivity) this.target;
                Context applicationContext = newSMSActivity.getApplicationContext();
                // The name lookup uses the number with its formatting, while the stored recipient
                // gets digits only; e.g. "+1 (555) 010" is looked up as written and stored as
                // "1555010".
                String number = (String) newSMSActivity.numbers.get(which);
                String contactName = AppUtil.getContactName(applicationContext, number);
                // A contact that isn't found becomes an empty name, so SmsRecipient is built with
                // a non-null name.
                if (contactName == null) {
                    contactName = "";
                }
                newSMSActivity.addRecipient(new SmsRecipient(contactName, ((String) newSMSActivity.numbers.get(which)).replaceAll("\\D", "")));
            }
        }
    }
}
