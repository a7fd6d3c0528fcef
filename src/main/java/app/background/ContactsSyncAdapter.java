/*
 * Sync adapter that passes each sync request straight to owner.performSync, giving it the service
 * passed as context and the account being synced. The extras, authority, provider and syncResult
 * arguments are ignored.
 */
package app.background;

import android.accounts.Account;
import android.accounts.OperationCanceledException;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.SyncResult;
import android.os.Bundle;

import com.elvalio.itelmobiledialer.service.ContactsSyncAdapterService;

import logging.Logger;

/**
 * Sync adapter that hands contact syncing to ContactsSyncAdapterService.
 */
public final class ContactsSyncAdapter extends AbstractThreadedSyncAdapter {

    public final ContactsSyncAdapterService owner;
    public final ContactsSyncAdapterService syncService;

    public ContactsSyncAdapter(ContactsSyncAdapterService owner, ContactsSyncAdapterService context) {
        // Passing true lets the framework handle initialization requests itself by marking the
        // account syncable, instead of running a real sync for them.
        super(context, true);
        this.owner = owner;
        Logger.debug(new Object[0]);
        syncService=context;

    }

    @Override
    public void onPerformSync(Account account, Bundle extras, String authority,
                              ContentProviderClient provider, final SyncResult syncResult) {
        Logger.debug(new Object[0]);
        try {
            owner.performSync(syncService, account);
        } catch (OperationCanceledException e) {
            e.printStackTrace();
        }
    }
}
