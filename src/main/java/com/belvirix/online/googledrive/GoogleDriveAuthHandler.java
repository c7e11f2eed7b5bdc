/*
 * Obtains Google Drive OAuth2 access tokens through the Android account manager and keeps the
 * chosen account name and last token in the app's default SharedPreferences. checkAccount is the
 * silent path: it reuses a token from the shared Credential or from prefs, otherwise asks the
 * account manager without showing UI, and calls onInteractionRequired when no usable account is
 * stored. chooseAccount is the interactive path: it saves the account picked in an Activity along
 * with its token. Both paths use the same preference keys, so a successful chooseAccount lets
 * later checkAccount calls succeed silently.
 */
package com.belvirix.online.googledrive;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.google.api.client.auth.oauth2.Credential;
import com.google.api.client.googleapis.extensions.android.accounts.GoogleAccountManager;
import com.belvirix.googledrive.CredentialProvider;

import java.io.IOException;
import java.util.logging.Logger;

import javax.inject.Inject;

/**
 * Support class for obtaining Google Drive OAuth2 tokens.
 */
public class GoogleDriveAuthHandler {
	
	private static final Logger logger = Logger.getLogger(GoogleDriveAuthHandler.class.getName());
	
	public static final String PREF_DRIVE_ACCOUNT = "drive_account";
	public static final String PREF_DRIVE_AUTH_TOKEN = "drive_auth_token";

	private SharedPreferences prefs;
	
	private final CredentialProvider credentialProvider;
	private final GoogleAccountManager accountManager;

    /**
     * Callback for the silent request. A KEY_INTENT result means the user is needed. A
     * KEY_AUTHTOKEN result is saved to prefs before the listener hears of it. A bundle with
     * neither key calls no listener method.
     */
    private static class NoInteractionCallback implements AccountManagerCallback<Bundle> {
		private final String accountName;
		private final OnCheckAccountListener listener;
		private final SharedPreferences prefs;
		
		public NoInteractionCallback(OnCheckAccountListener listener, String accountName, SharedPreferences prefs) {
			this.listener = listener;
			this.accountName = accountName;
			this.prefs = prefs;
		}

		@Override
		public void run(AccountManagerFuture<Bundle> future) {
			try {
				Bundle bundle = future.getResult();
				if (bundle.containsKey(AccountManager.KEY_INTENT)) {
					listener.onInteractionRequired();
				} else if (bundle.containsKey(AccountManager.KEY_AUTHTOKEN)) {
					String token = bundle.getString(AccountManager.KEY_AUTHTOKEN);
					prefs.edit()
						.putString(PREF_DRIVE_AUTH_TOKEN, token)
						.commit();
					// success
					listener.onAuthToken(accountName, token);
				}
			} catch (AuthenticatorException e) {
				listener.onAuthError(e);
			} catch (OperationCanceledException e) {
				listener.onCanceled();
			} catch (IOException e) {
				listener.onAuthError(e);
			}
		}
	}

	/**
	 * Shared by checkAccount and chooseAccount, so both paths request tokens for the same Drive
	 * scope.
	 */
	private static final String AUTH_TOKEN_TYPE = "oauth2:https://www.googleapis.com/auth/drive";

	@Inject
	public GoogleDriveAuthHandler(Context context,
			CredentialProvider credentialProvider,
			GoogleAccountManager accountManager) {
		this.credentialProvider = credentialProvider;
		this.accountManager = accountManager;
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
	}
	
	public void checkAccount(boolean bustCache, OnCheckAccountListener listener) {
		String accountName = null;
		Account account = null;
		
		// already has a stored account
		if (prefs.contains(PREF_DRIVE_ACCOUNT)) {
			accountName = prefs.getString(PREF_DRIVE_ACCOUNT, null);
			// A saved name whose account is gone from the device cannot be refreshed silently, so
			// the caller is sent to the interactive path.
			account = accountManager.getAccountByName(accountName);
			if (account == null) {
				// account was deleted, we must re-authenticate using interaction.
				logger.info("No account defined for saved account name");
				listener.onInteractionRequired();
				return;
			}
			// invalidate the cached token if requested
			Credential c = credentialProvider.get();
			// When busting the cache, the credential's token is invalidated and cleared, and the
			// pref token is dropped only if it is the same string. For example, credential "A"
			// with pref "B" leaves "B" to be reused below. With no credential token, only the pref
			// token is invalidated and removed.
			if (bustCache && c.getAccessToken() != null) {
				String staleToken = c.getAccessToken();
				accountManager.invalidateAuthToken(staleToken);
				c.setAccessToken(null);
				if (staleToken.equals(prefs.getString(PREF_DRIVE_AUTH_TOKEN, null))) {
					prefs.edit().remove(PREF_DRIVE_AUTH_TOKEN).commit();
				}
			} else if (bustCache && prefs.contains(PREF_DRIVE_AUTH_TOKEN)) {
				accountManager.invalidateAuthToken(prefs.getString(PREF_DRIVE_AUTH_TOKEN, null));
				prefs.edit().remove(PREF_DRIVE_AUTH_TOKEN).commit();
			}
			
			// After any busting, the lookup order is: credential token, then pref token, then a
			// fresh account-manager request.
			if (c.getAccessToken() != null) {
				logger.info("Using existing access token in credential");
				// we're good.
				listener.onAuthToken(accountName, c.getAccessToken());
				return;
			}

			if (prefs.contains(PREF_DRIVE_AUTH_TOKEN)) {
				// retrieve the token from shared prefs
				logger.info("Using credential from prefs");
				c.setAccessToken(prefs.getString(PREF_DRIVE_AUTH_TOKEN, null));
				listener.onAuthToken(accountName, c.getAccessToken());
				return;
			}
		}
		
		// get auth token for account.
		logger.info("Using saved account " + accountName + " requesting new token");
		AccountManagerCallback<Bundle> callback = 
			new NoInteractionCallback(listener, accountName, prefs);
		// account is null here only when no account name was stored, because a stored but missing
		// account has already returned above.
		if (account == null) {
			listener.onInteractionRequired();
		} else {
			// The null handler makes the callback run on the main thread; true asks the account
			// manager to notify on auth failure.
			accountManager.getAccountManager().getAuthToken(account, AUTH_TOKEN_TYPE, null, true, callback, null);
		}
	}
    
    /**
     * Passing the Activity lets the account manager show its own account picker and any prompts
     * before the callback receives the account name and token.
     */
    public void chooseAccount(Activity activity, final OnAuthTokenListener onAuthTokenListener) {
		accountManager.getAccountManager().getAuthTokenByFeatures(
				"com.google",
				AUTH_TOKEN_TYPE,
				null, 
				activity,
				null, 
				null, 
				new AccountManagerCallback<Bundle>() {
					@Override
					public void run(AccountManagerFuture<Bundle> future) {
						try {
							Bundle b = future.getResult();

							logger.fine("getAuthToken() returned bundle:");
							for (String key : b.keySet()) {
								logger.fine("    " + key);
							}

							// Fetch result values

							String accountName = b.getString(AccountManager.KEY_ACCOUNT_NAME);
							String token = b.getString(AccountManager.KEY_AUTHTOKEN);

							// Write settings.
							SharedPreferences.Editor editor = prefs.edit();
							editor.putString(PREF_DRIVE_ACCOUNT, accountName);
							editor.putString(PREF_DRIVE_AUTH_TOKEN, token);
							editor.commit();
							
							Credential credential = credentialProvider.get();
							credential.setAccessToken(token);

							onAuthTokenListener.onAuthToken(accountName, token);
						} catch (AuthenticatorException e) {
							onAuthTokenListener.onAuthError(e);
						} catch (OperationCanceledException e) {
							onAuthTokenListener.onCanceled();
						} catch (IOException e) {
							onAuthTokenListener.onAuthError(e);
						}
					}
				}, 
				null);
	}

	public interface OnAuthTokenListener {

		/**
		 * Called when the token request was canceled.
		 */
		void onCanceled();

		/**
		 * Called when obtaining an auth token failed.
		 */
		void onAuthError(Exception e);

		/**
		 * Called when an auth token has been obtained for the account.
		 */
		void onAuthToken(String accountName, String authToken);
	}
	
	public interface OnCheckAccountListener extends OnAuthTokenListener {
		
		void onInteractionRequired();
	}
}
