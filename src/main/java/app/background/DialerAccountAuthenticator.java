/*
 * Account authenticator whose addAccount answer is an explicit intent for RootActivity with action
 * LOGIN, which AccountManager then starts for the caller. The intent's context comes from the
 * public service field, so that field must be assigned before any account is added.
 */
package app.background;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.elvalio.itelmobiledialer.dialer.RootActivity;
import com.elvalio.itelmobiledialer.service.AccountAuthenticatorService;

/**
 * Account authenticator whose only supported operation is adding an account,
 * which opens the login screen. All other operations return null.
 */
public final class DialerAccountAuthenticator extends AbstractAccountAuthenticator {
    /**
     * The constructor does not set this field. It must be assigned by its owner before addAccount
     * runs, because it is the Context for the login intent.
     */
    public AccountAuthenticatorService service;

    /**
     * @param context The application context
     */
    public DialerAccountAuthenticator(Context context) {
        // The context goes only to the superclass and is not stored in service.
        super(context);
    }

    @Override
    public Bundle editProperties(AccountAuthenticatorResponse response,
                                 String accountType) {
        return null;
    }

    @Override
    public Bundle addAccount(AccountAuthenticatorResponse response,
                             String accountType, String authTokenType,
                             String[] requiredFeatures, Bundle options) {
        final Bundle result = new Bundle();
        final Intent intent = new Intent(service, RootActivity.class);
        intent.setAction("LOGIN");
        // The response rides along in the intent so that the login screen can report the new
        // account, or a cancellation, back to the waiting AccountManager caller.
        intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE,
                response);
        // A result carrying KEY_INTENT and no account name tells AccountManager to launch that
        // intent rather than treat an account as already added.
        result.putParcelable(AccountManager.KEY_INTENT, intent);
        return result;
    }

    @Override
    public Bundle confirmCredentials(AccountAuthenticatorResponse response,
                                     Account account, Bundle options) {

        // Returning null gives the caller no result Bundle. The same applies to the other
        // callbacks below that return null.
        return null;
    }

    @Override
    public Bundle getAuthToken(AccountAuthenticatorResponse response,
                               Account account, String authTokenType, Bundle loginOptions) {
        return null;
    }

    @Override
    public String getAuthTokenLabel(String authTokenType) {
        // No label is offered for any token type.
        return null;
    }

    @Override
    public Bundle updateCredentials(AccountAuthenticatorResponse response,
                                    Account account, String authTokenType, Bundle loginOptions) {
        return null;
    }

    @Override
    public Bundle hasFeatures(AccountAuthenticatorResponse response,
                              Account account, String[] features) {
        return null;
    }

}
