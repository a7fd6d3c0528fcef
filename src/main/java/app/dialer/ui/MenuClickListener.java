/*
 * Click handler shared by the More page menu and an in-call keypad. Modes 0, 1 and 2 treat target
 * as a MenuAdapter and open the action of the MenuEntry at index. Any other mode treats target as
 * a CallFrameGUIActivity and index as a keypad button. The button is sent as a DTMF tone, appended
 * to dtmfInput, and passed in a DtmfTask on the activity's RechargeUtil.
 */
package app.dialer.ui;

import android.view.View;

import logging.Logger;

import com.elvalio.itelmobiledialer.dialer.CallFrameGUIActivity;
import com.elvalio.itelmobiledialer.dialer.MorePageActivity;
import com.elvalio.itelmobiledialer.util.AppUtil;
import com.elvalio.itelmobiledialer.util.DtmfTask;
import com.elvalio.itelmobiledialer.util.RechargeUtil;

public final class MenuClickListener implements View.OnClickListener {

    /**
     * Its type must match mode; a mismatch fails with ClassCastException when clicked.
     */
    public final Object target;
    public final int index;
    public final int mode;

    public MenuClickListener(Object target, int index, int mode) {
        this.mode = mode;
        this.target = target;
        this.index = index;
    }

    @Override
    public final void onClick(View view) {
        MenuAdapter adapter;
        switch (mode) {
            case 0:
                adapter = (MenuAdapter) target;
                MorePageActivity.openMenuAction(adapter.activity, ((MenuEntry) adapter.items.get(index)).action);
                break;
            case 1:
                adapter = (MenuAdapter) target;
                MorePageActivity.openMenuAction(adapter.activity, ((MenuEntry) adapter.items.get(index)).action);
                break;
            case 2:
                adapter = (MenuAdapter) target;
                MorePageActivity.openMenuAction(adapter.activity, ((MenuEntry) adapter.items.get(index)).action);
                break;
            default:

                CallFrameGUIActivity activity = (CallFrameGUIActivity) target;

                int digit = index;

                String btnName;
                // Indexes 0 to 9 send themselves, 10 sends '*' with digit 10, 11 sends '0' with
                // digit 0, and 12 sends '#' with digit 11. For example, index 12 gives a DtmfTask
                // with digit 11. Values above 12 send an empty name with digit 0, and a negative
                // index also takes this first branch.
                if (digit <= 9) {
                    btnName = Integer.toString(index);
                } else if (digit == 10) {
                    btnName = "*";
                    digit = 10;
                } else if (digit == 11) {
                    btnName = "0";
                    digit = 0;
                } else if (digit == 12) {
                    btnName = "#";
                    digit = 11;
                } else {
                    btnName = "";
                    digit = 0;
                }

                // The button text, not the digit code, goes to the call command and to dtmfInput.
                activity.sendCallCommand("send_dtmf", btnName);
                Object[] logArgs = new Object[1];
                logArgs[0] = btnName;
                Logger.log(logArgs);
                activity.dtmfInput.append(btnName);
                RechargeUtil rechargeUtil = activity.rechargeUtil;
                DtmfTask dtmfTask = new DtmfTask(rechargeUtil, digit, 0);
                AppUtil.execute(dtmfTask);
        }
    }
}
