/*
 * Tests the account authenticator, the contacts sync adapter, the contact loader service and the
 * engine's contact sync with a local SwitchServer. setUp clears the store singleton and installs
 * one contact. The engine tests change the static fake rows and restart CommonDataLoaderService to
 * trigger new syncs. waitLong polls for results that arrive on other threads.
 */
package com.elvalio.itelmobiledialer.service;

import static com.elvalio.itelmobiledialer.calllog.CallLogFragmentTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SyncResult;
import android.database.Cursor;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.elvalio.itelmobiledialer.dialer.RootActivity;
import com.elvalio.itelmobiledialer.phonebook.FakeContactsProvider;
import com.elvalio.itelmobiledialer.signalling.ProviderSyncThread;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import app.db.DialerStore;
import contacts.ContactCache;
import switchserver.SwitchServer;

@RunWith(RobolectricTestRunner.class)
public class AccountAndSyncServicesTest {
    static final String TYPE = "com.mxtone.m87282.account";

    @Before
    public void setUp() {
        // Every test gets a store built for its own application, and a single contact unless it
        // installs its own.
        DialerStore.instance = null;
        FakeContactsProvider.install(new Object[]{7L, "Carol", "+44 20 7946"});
    }

    @Test
    public void addAccountOpensTheLoginScreen() {
        AccountAuthenticatorService service = Robolectric.buildService(AccountAuthenticatorService.class).create().get();
        assertNotNull(service.onBind(new Intent(AccountManager.ACTION_AUTHENTICATOR_INTENT)));
        // Adding an account returns no account, only an intent to open the login screen with
        // action LOGIN.
        Bundle result = service.authenticator.addAccount(null, TYPE, null, null, null);
        Intent login = result.getParcelable(AccountManager.KEY_INTENT);
        assertEquals(RootActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("LOGIN", login.getAction());
    }

    @Test
    public void syncTakesSubscriberNamesFromContacts() {
        DialerStore store = DialerStore.getInstance(RuntimeEnvironment.getApplication());
        // The subscriber row holds the contact's number as written and an empty lookup key, so the
        // sync must find the contact by number.
        ContentValues subscriber = new ContentValues();
        subscriber.put("number", "+44 20 7946");
        subscriber.put("lookup_key", "");
        store.databaseHelper.getWritableDatabase().insert("subscriber", null, subscriber);
        ContactsSyncAdapterService service = Robolectric.buildService(ContactsSyncAdapterService.class).create().get();
        assertNotNull(service.onBind(new Intent("android.content.SyncAdapter")));
        // The sync adapter is a static field, so the service's creation is what makes it available
        // here.
        ContactsSyncAdapterService.syncAdapter.onPerformSync(new Account("me", TYPE), new Bundle(), "com.android.contacts", null, new SyncResult());
        try (Cursor c = store.getSubscribers()) {
            c.moveToFirst();
            assertEquals("Carol", c.getString(c.getColumnIndex("name")));
            // After the sync the subscriber carries Carol's name and her contact id 7.
            assertEquals(7, c.getLong(c.getColumnIndex("_id")));
        }
    }

    @Test
    public void contactWithAnAccountIsASubscriberAfterRegistrationAndLeavesWhenRemoved() throws Exception {
        // Only Dave's number is an account on the switch, so one subscriber is expected.
        FakeContactsProvider.install(new Object[]{8L, "Dave", "8801000002"}, new Object[]{9L, "Erin", "5550100"});
        SwitchServer server = new SwitchServer(0, "stubs/switchserver/accounts.txt");
        server.start();
        Context app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("MobileDialer", 0).edit().putString("switch_ip", "127.0.0.1").putInt("switch_port", server.port())
                .putString("username", "8801000001").putString("password", "1234").commit();
        ServiceController<DialerService> engine = Robolectric.buildService(DialerService.class).create().startCommand(0, 1);
        DialerStore store = DialerStore.getInstance(app);
        try {
            // The sync sends the contacts; the switch NOTIFYs Dave's presence (an account), Erin has none.
            waitLong(() -> app.getFileStreamPath("LAST_CONTACT.txt").exists());
            try (Cursor c = store.getSubscribers()) {
                assertEquals(1, c.getCount());
                c.moveToFirst();
                assertEquals("Dave", c.getString(c.getColumnIndex("name")));
            }
            // Dave is renamed David on the phone; the contacts load again (as the app's start does) and his row keeps, renamed.
            FakeContactsProvider.rows.get(0).put("display_name", "David");
            // The sync thread is kept so that a new thread object proves a fresh sync ran.
            ProviderSyncThread firstSync = engine.get().sipProvider.providerSync;
            Robolectric.buildService(CommonDataLoaderService.class).create().startCommand(0, 1);
            waitLong(() -> {
                ProviderSyncThread renameSync = engine.get().sipProvider.providerSync;
                try (Cursor c = store.getSubscribers()) {
                    // The rename counts as done once a new sync has a sequence above 0 and no
                    // entries left, with David as the only subscriber.
                    return c.moveToFirst() && c.getCount() == 1 && "David".equals(c.getString(c.getColumnIndex("name")))
                            && renameSync != firstSync && renameSync.sequence > 0 && renameSync.entries.isEmpty();
                }
            });
            // Right after the switch acknowledged that sync, David is removed from the phone; the contacts load again (as the
            // call log tab starts it) and the new sync removes him, also when the earlier sync's last pass (onProvidersSynced)
            // comes after the new sync has queued.
            FakeContactsProvider.rows.remove(0);
            ProviderSyncThread renameSync = engine.get().sipProvider.providerSync;
            Robolectric.buildService(CommonDataLoaderService.class).create().startCommand(0, 1);
            // Waits until the new sync has queued entries, so the late onProvidersSynced below
            // lands while it is pending.
            waitLong(() -> engine.get().sipProvider.providerSync != renameSync && !engine.get().sipProvider.providerSync.entries.isEmpty());
            engine.get().sipProvider.onProvidersSynced();
            // The subscriber must still be removed despite the late pass.
            waitLong(() -> store.getSubscribers().getCount() == 0);
        } finally {
            engine.destroy();
            server.close();
        }
    }

    @Test
    public void syncOfAFirstContactOf375CharactersEnds() throws Exception {
        // A 380-character name is used, so the first chunk sent holds the long contact.
        FakeContactsProvider.install(new Object[]{8L, "D".repeat(380), "8801000002"});
        SwitchServer server = new SwitchServer(0, "stubs/switchserver/accounts.txt");
        server.start();
        Context app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("MobileDialer", 0).edit().putString("switch_ip", "127.0.0.1").putInt("switch_port", server.port())
                .putString("username", "8801000001").putString("password", "1234").commit();
        ServiceController<DialerService> engine = Robolectric.buildService(DialerService.class).create().startCommand(0, 1);
        try {
            // The switch acknowledges the contact's chunk and the sync ends (the synced names are saved).
            waitLong(() -> app.getFileStreamPath("LAST_CONTACT.txt").exists());
        } finally {
            engine.destroy();
            server.close();
        }
    }

    /**
     * Polls up to 150 times with 100 ms sleeps, about fifteen seconds, idling the main looper
     * after each sleep. The final assertion fails with "timed out" if the condition never held.
     */
    static void waitLong(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 150 && !done.getAsBoolean(); i++) {
            Thread.sleep(100);
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    @Test
    public void loaderFillsTheContactCacheAndSignals() throws InterruptedException {
        // A one-element array lets the receiver's anonymous class set the flag.
        boolean[] loaded = new boolean[1];
        Context app = RuntimeEnvironment.getApplication();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override public void onReceive(Context context, Intent intent) {
                loaded[0] = intent.getBooleanExtra("TYPE_CONTACT_INFO_LOADED_SIGNAL", false);
            }
        }, new IntentFilter("CONTACT_LOADED_INTENT_FILTER"));
        Robolectric.buildService(CommonDataLoaderService.class).create().startCommand(0, 1);
        waitFor(() -> loaded[0]);
        // The cache keys a number by its digits, so "+44 20 7946" is found as "44207946".
        assertEquals("Carol", ContactCache.numberToName.get("44207946"));
        // The number as stored on the phone is also a key.
        assertTrue(ContactCache.numberToName.containsKey("+44 20 7946"));
    }
}
