package app.background;

import android.accounts.Account;
import android.accounts.OperationCanceledException;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.SyncResult;
import android.os.Bundle;

import com.elvalio.itelmobiledialer.service.ContactsSyncAdapterService;

import logging.LoggerHolder;
import logging.Logger;

/**
 * Sync adapter that hands contact syncing to ContactsSyncAdapterService.
 */
public final class ContactsSyncAdapter extends AbstractThreadedSyncAdapter {

    public final ContactsSyncAdapterService owner;
    public final ContactsSyncAdapterService syncService;

    /**
     * Both arguments may be the same service. The second is the Context and the target passed to
     * performSync, and true requests auto-initialization.
     */
    public ContactsSyncAdapter(ContactsSyncAdapterService syncserv, ContactsSyncAdapterService context) {
        super(context, true);
        owner = syncserv;
        Object[] objArr = new Object[0];
        LoggerHolder.logger.getClass();
        Logger.debug(objArr);
        syncService=context;

    }

    @Override
    public void onPerformSync(Account account, Bundle extras, String authority,
                              ContentProviderClient provider, final SyncResult syncResult) {
        Object[] objArr = new Object[0];
        LoggerHolder.logger.getClass();
        Logger.debug(objArr);
        try {
            // A cancelled sync is only printed, so onPerformSync still returns normally.
            owner.performSync(syncService, account);
        } catch (OperationCanceledException e) {
            e.printStackTrace();
        }
    }
}
