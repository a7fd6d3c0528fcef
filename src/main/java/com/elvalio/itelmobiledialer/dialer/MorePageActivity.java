/*
 * Shows the More menu as a RecyclerView of MenuEntry items, each carrying one action id from 0 to
 * 10, and maps a chosen id to the screen it opens. Most ids start their activity directly. EXIT
 * first asks ConfirmDialogue, and RESET, which falls to the default branch, asks the hosting
 * RootActivity to show its reset dialog. A confirmed exit broadcasts "exit" on GUI_INTENT and then
 * finishes this activity, or its tab host, together with the activities below it that share its
 * affinity.
 */
package com.elvalio.itelmobiledialer.dialer;

import com.elvalio.itelmobiledialer.sms.SMSHistoryFragmentActivity;
import android.content.Intent;
import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elvalio.itelmobiledialer.topup.MobileTopUpActivity;
import com.elvalio.itelmobiledialer.topup.TopUpLogReportActivity;
import com.elvalio.itelmobiledialer.mobilemoney.MoneyTransferActivity;
import com.elvalio.itelmobiledialer.recharge.RechargeReportActivity;
import com.elvalio.itelmobiledialer.util.BaseActivity;
import com.mxtone.m87282.R;

import java.util.ArrayList;

import app.dialer.ui.MenuAdapter;
import app.dialer.ui.MenuEntry;

/** The "More" tab: a menu that opens each feature screen. */
public class MorePageActivity extends BaseActivity {

    /**
     * The ids match the list positions in the order the entries are added below; EXIT is also the
     * request code for the exit confirmation.
     */
    static final int SETTINGS = 0, INVITE = 1, NOTIFICATIONS = 2, RATES = 3, TOPUP = 4, TOPUP_LOG = 5,
            MONEY_TRANSFER = 6, RECHARGE = 7, SMS = 8, RESET = 9;
    static final int EXIT = 10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.more_page_layout);
        ArrayList<MenuEntry> items = new ArrayList<>();
        // Every entry uses the same icon; only the label and action id differ.
        items.add(new MenuEntry(this, R.string.settings, R.drawable.icon, SETTINGS));
        items.add(new MenuEntry(this, R.string.invite_friends, R.drawable.icon, INVITE));
        items.add(new MenuEntry(this, R.string.notifications, R.drawable.icon, NOTIFICATIONS));
        items.add(new MenuEntry(this, R.string.rates, R.drawable.icon, RATES));
        items.add(new MenuEntry(this, R.string.mobile_topup, R.drawable.icon, TOPUP));
        items.add(new MenuEntry(this, R.string.topup_log, R.drawable.icon, TOPUP_LOG));
        items.add(new MenuEntry(this, R.string.money_transfer, R.drawable.icon, MONEY_TRANSFER));
        items.add(new MenuEntry(this, R.string.recharge, R.drawable.icon, RECHARGE));
        items.add(new MenuEntry(this, R.string.sms, R.drawable.icon, SMS));
        items.add(new MenuEntry(this, R.string.reset, R.drawable.icon, RESET));
        items.add(new MenuEntry(this, R.string.exit, R.drawable.icon, EXIT));
        RecyclerView list = findViewById(R.id.menu_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(new MenuAdapter(this, items));
    }

    /** Opens the screen of one menu action. */
    public static void openMenuAction(MorePageActivity activity, int action) {
        // The intent starts empty; each case sets its target class, and the startActivity at the
        // end launches it.
        Intent intent = new Intent();
        switch (action) {
            case SETTINGS:
                intent.setClass(activity, SettingsActivity.class);
                break;
            case INVITE:
                intent.setClass(activity, InviteFriendsActivity.class);
                break;
            case NOTIFICATIONS:
                intent.setClass(activity, NotificationActivity.class);
                break;
            case RATES:
                intent.setClass(activity, RateActivity.class);
                break;
            case TOPUP:
                intent.setClass(activity, MobileTopUpActivity.class);
                break;
            case TOPUP_LOG:
                intent.setClass(activity, TopUpLogReportActivity.class);
                break;
            case MONEY_TRANSFER:
                intent.setClass(activity, MoneyTransferActivity.class);
                break;
            case RECHARGE:
                intent.setClass(activity, RechargeReportActivity.class);
                break;
            case SMS:
                intent.setClass(activity, SMSHistoryFragmentActivity.class);
                break;
            // EXIT returns early because it needs a result; the "Exit" action is checked again in
            // onActivityResult.
            case EXIT:
                intent.setClass(activity, com.elvalio.itelmobiledialer.dialogues.ConfirmDialogue.class)
                        .putExtra("Action", "Exit").putExtra("Message", activity.getString(R.string.exit_message));
                activity.startActivityForResult(intent, EXIT);
                return;
            // RESET has no case of its own and lands here along with any unknown id; the reset
            // dialog shows only when the menu runs as a RootActivity tab, and otherwise nothing
            // happens.
            default:
                if (activity.getParent() instanceof RootActivity) {
                    activity.getParent().showDialog(RootActivity.DIALOG_RESET);
                }
                return;
        }
        activity.startActivity(intent);
    }

    /** Exit confirmed: the engine unregisters and stops, and the app closes. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both the EXIT request code and the returned "Exit" action are required, so a dismissed
        // dialog does nothing.
        if (requestCode == EXIT && data != null && "Exit".equals(data.getStringExtra("Return Action"))) {
            // The service is told before any activity finishes.
            androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this)
                    .sendBroadcast(new Intent(ITelMobileDialerGUI.GUI_INTENT).putExtra("exit", ""));
            // Inside a tab host the parent's task is closed, because finishing only this tab would
            // leave the host running.
            if (getParent() != null) {
                getParent().finishAffinity();
            } else {
                finishAffinity();
            }
        }
    }
}
