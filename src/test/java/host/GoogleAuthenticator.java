package host;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.os.Bundle;
import android.os.Handler;

import java.util.UUID;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAccountManager;

/**
 * Host part: the device's Google authenticator (Google sign-in is not rebuilt). A Google account on the host's
 * AccountManager is given a new token whenever one is asked for and none is held, e.g. after the app invalidated
 * the last one, as the authenticator of a device signed in to Google does.
 */
@Implements(AccountManager.class)
public class GoogleAuthenticator extends ShadowAccountManager {
	@Implementation
	@Override
	protected AccountManagerFuture<Bundle> getAuthToken(Account account, String authTokenType, Bundle options,
			boolean notifyAuthFailure, AccountManagerCallback<Bundle> callback, Handler handler) {
		if ("com.google".equals(account.type) && peekAuthToken(account, authTokenType) == null)
			setAuthToken(account, authTokenType, UUID.randomUUID().toString());
		return super.getAuthToken(account, authTokenType, options, notifyAuthFailure, callback, handler);
	}
}
