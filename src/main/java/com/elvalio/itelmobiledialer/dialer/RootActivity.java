/*
 * Starts the app's main tabbed screen once a saved op_code exists: onCreate either defers a prompt
 * runnable or calls continueStartup directly. continueStartup checks connectivity, starts and
 * binds DialerService, starts CommonDataLoaderService, builds the four tabs and finishes an
 * account login when the intent action is LOGIN. It runs again from onActivityResult (request
 * 100010) and from onResume after wifiSettingsOpened was set, so every step in it must bear
 * repeated calls; tabsReady guards the tabs and the LOGIN action is cleared once handled. The
 * static active flag is true from onCreate until onDestroy.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TabActivity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.TabHost;

import com.elvalio.itelmobiledialer.calllog.CallLogFragment;
import com.elvalio.itelmobiledialer.phonebook.ContactsFragment;
import com.elvalio.itelmobiledialer.service.CommonDataLoaderService;
import com.elvalio.itelmobiledialer.service.DialerService;
import com.mxtone.m87282.R;

import app.dialer.ui.ResetAppClickListener;
import app.dialer.ui.RootAlertClickListener;
import app.dialer.ui.RootCancelListener;
import app.dialer.ui.RootDialogRunnable;

/**
 * The main screen: asks for the operator code once, checks the network, starts the service and
 * hosts the tabs (dialer, call log, contacts, More) as child activities.
 */
public class RootActivity extends TabActivity {

    /**
     * Set true in onCreate and false in onDestroy; being static it can be read without a reference
     * to the activity.
     */
    public static boolean active;
    /** Dialog id of the start-up alert (no network). */
    public static final int DIALOG_START_ALERT = 12;
    /** Dialog id of the reset question. */
    public static final int DIALOG_RESET = 11;

    /**
     * The private "MobileDialer" preferences, loaded in onCreate; a blank op_code there holds
     * startup back until a code is given.
     */
    public SharedPreferences preferences;
    /** The engine's binder once bound (the rate lookup reaches the service through it). */
    public DialerService.LocalBinder serviceBinder;
    /**
     * Binding with flags 0 does not create the service, which is why continueStartup starts
     * DialerService before binding to it.
     */
    private final android.content.ServiceConnection serviceConnection = new android.content.ServiceConnection() {
        public void onServiceConnected(android.content.ComponentName name, android.os.IBinder binder) {
            // The cast assumes the service hands back a DialerService.LocalBinder; any other
            // binder type would throw ClassCastException here.
            serviceBinder = (DialerService.LocalBinder) binder;
        }

        public void onServiceDisconnected(android.content.ComponentName name) {
            // Cleared when the connection is lost, so code using serviceBinder must check it for
            // null first.
            serviceBinder = null;
        }
    };
    public Dialog operatorCodeDialog;
    /**
     * onResume reads and clears it: when true, coming back to this screen reruns continueStartup
     * exactly once.
     */
    public boolean wifiSettingsOpened;
    /**
     * Keeps a second or later continueStartup call, after the no-network alert or a returned
     * result, from adding the four tabs again.
     */
    private boolean tabsReady;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate and setContentView so the layout and tab labels are inflated
        // in the saved language.
        SettingsActivity.applyLanguage(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.root_layout);
        active = true;
        preferences = getSharedPreferences("MobileDialer", MODE_PRIVATE);
        // Trimming makes a code of only spaces count as missing, the same as an absent key.
        if (preferences.getString("op_code", "").trim().isEmpty()) {
            // Posting to the main looper defers the runnable until onCreate has returned, so it
            // runs against a fully created activity.
            new Handler(Looper.getMainLooper()).post(new RootDialogRunnable(this, 0));
        } else {
            continueStartup();
        }
    }

    /** Goes on once an operator code is known: network check, service, contact names, tabs, account login. */
    public void continueStartup() {
        // The static DialerService.proceedAnyway skips the check; otherwise no connection runs the
        // runnable with argument 1 at once and returns, so nothing below starts until
        // continueStartup is called again.
        if (!DialerService.proceedAnyway && !networkConnected()) {
            new RootDialogRunnable(this, 1).run();
            return;
        }
        // Started before the flag-0 bind below so the bind has a running service to connect to.
        startService(new Intent(this, DialerService.class));
        bindService(new Intent(this, DialerService.class), serviceConnection, 0);
        startService(new Intent(this, CommonDataLoaderService.class));
        if (!tabsReady) {
            tabsReady = true;
            TabHost tabHost = getTabHost();
            addTab(tabHost, "dialer", R.string.tab_dialer, new Intent(this, ITelMobileDialerGUI.class));
            // Call log and contacts are fragments, so each is wrapped by
            // FragmentTabActivity.intent with the fragment's class name to fit a TabHost activity
            // tab.
            addTab(tabHost, "calllog", R.string.tab_calllog, FragmentTabActivity.intent(this, CallLogFragment.class.getName()));
            addTab(tabHost, "contacts", R.string.tab_contacts, FragmentTabActivity.intent(this, ContactsFragment.class.getName()));
            addTab(tabHost, "more", R.string.tab_more, new Intent(this, MorePageActivity.class));
            // Index 0 is the dialer tab added first; switchToDialer relies on the same index.
            tabHost.setCurrentTab(0);
        }
        // Only an intent with action LOGIN adds the account; finishLogin clears the action so a
        // later rerun of this method does not repeat it.
        if ("LOGIN".equals(getIntent().getAction())) {
            finishLogin();
        }
    }

    private void addTab(TabHost tabHost, String tag, int label, Intent content) {
        tabHost.addTab(tabHost.newTabSpec(tag).setIndicator(getString(label)).setContent(content));
    }

    private boolean networkConnected() {
        NetworkInfo info = ((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // getActiveNetworkInfo is null when there is no default network, which counts as not
        // connected.
        return info != null && info.isConnected();
    }

    /** The account screen's answer: adds the app's account and hands it to the caller. */
    private void finishLogin() {
        // The response is present only when the account system started this screen; without it the
        // account is still added but nobody is answered.
        AccountAuthenticatorResponse response = getIntent().getParcelableExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE);
        Account account = new Account(getString(R.string.app_name), getString(R.string.account_type));
        // Added with no password and no user data; the boolean result is ignored, so an account
        // that already exists still leads to the same name and type being reported.
        AccountManager.get(this).addAccountExplicitly(account, null, null);
        if (response != null) {
            Bundle result = new Bundle();
            result.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
            result.putString(AccountManager.KEY_ACCOUNT_TYPE, account.type);
            response.onResult(result);
        }
        // Clears the action on the stored intent so a later continueStartup call does not run
        // finishLogin again.
        getIntent().setAction(null);
    }

    /** The operator-code prompt was backed out of: the app cannot go on without one. */
    public void onOperatorCodeCancelled() {
        finish();
    }

    public void switchToDialer() {
        getTabHost().setCurrentTab(0);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Managed-dialog callback: the activity creates each id once and reuses the dialog
        // afterwards, so these builders run at most once per id while the activity lives.
        if (id == DIALOG_START_ALERT) {
            return new AlertDialog.Builder(this)
                    .setTitle(R.string.app_name)
                    .setMessage(R.string.no_network_message)
                    .setPositiveButton(R.string.settings, new RootAlertClickListener(this, 0))
                    .setNeutralButton(R.string.proceed_anyway, new RootAlertClickListener(this, 1))
                    .setNegativeButton(R.string.wifi_settings, new RootAlertClickListener(this, 2))
                    .setOnCancelListener(new RootCancelListener(this, 0))
                    .create();
        }
        if (id == DIALOG_RESET) {
            return new AlertDialog.Builder(this)
                    .setTitle(R.string.reset)
                    .setMessage(R.string.reset_app_message)
                    .setPositiveButton(R.string.reset, new ResetAppClickListener(this, 0))
                    .setNegativeButton(R.string.close, new ResetAppClickListener(this, 1))
                    .create();
        }
        // Any other id goes to the base class, which returns null.
        return super.onCreateDialog(id);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 100010 reruns continueStartup whatever the result code, so the network check is
        // made afresh.
        if (requestCode == 100010) {
            continueStartup();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume also runs on first start; the flag is false then, so startup is not run twice.
        if (wifiSettingsOpened) {
            wifiSettingsOpened = false;
            continueStartup();
        }
    }

    @Override
    protected void onDestroy() {
        // Cleared before super.onDestroy so the flag is already false while teardown runs.
        active = false;
        super.onDestroy();
    }
}
