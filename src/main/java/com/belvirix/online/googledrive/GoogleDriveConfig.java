/*
 * Keeps the Google Drive location's settings under the "googledrive" tag and fetches its OAuth2
 * token synchronously. renewToken sends the request, then blocks for up to 20 seconds on a lock
 * condition that AuthCallback signals once the result is handled. A received token passes through
 * setAuthToken, which saves it and opens a 15-minute in-memory validity window that isTokenExpired
 * reads; revokeAuthToken invalidates the token and clears both. When the user is needed, the
 * callback broadcasts an app-local intent in place of storing a token.
 */
package com.belvirix.online.googledrive;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.api.client.googleapis.extensions.android.accounts.GoogleAccountManager;
import com.belvirix.diagnostic.StackTraceUtils;
import com.belvirix.googledrive.CredentialProvider;
import com.belvirix.online.config.LocationConfig;
import com.belvirix.time.TimeSpan;

import java.io.IOException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.inject.Inject;

class GoogleDriveConfig extends LocationConfig {
	
	private static final Logger logger = Logger.getLogger(GoogleDriveConfig.class.getName());
	
	/**
	 * How long the auth token is treated as valid.
	 */
	private static TimeSpan AUTH_TOKEN_EXPIRY_TIME_SPAN = TimeSpan.fromMinutes(15);
	
	private final Context context;
    private final GoogleAccountManager googleAccountManager;
    
    private final CredentialProvider credentialProvider;
    /** Time the auth token expires (in ms), or Long.MIN_VALUE if need to fetch */
    private long tokenExpiryTime;

	@Inject
	public GoogleDriveConfig(Context context, 
			GoogleAccountManager googleAccountManager,
			CredentialProvider credentialProvider) {
		super(context, "googledrive");
		this.context = context;
		this.googleAccountManager = googleAccountManager;
		this.credentialProvider = credentialProvider;
		tokenExpiryTime = Long.MIN_VALUE;
	}
	
	/**
	 * Set the account name and renew the token for it.
	 */
	@Override
	public void setAccountName(String accountName) {
		// The name is saved before renewal, so it stays stored even when renewToken throws for an
		// unknown account.
		super.setAccountName(accountName);
		renewToken(accountName);
	}
	
	@Override
	public void setAuthToken(String authToken) {
		super.setAuthToken(authToken);
		// For example, a token set at 1,000,000 ms expires at 1,000,000 + 900,000 = 1,900,000 ms.
		tokenExpiryTime = System.currentTimeMillis() + AUTH_TOKEN_EXPIRY_TIME_SPAN.toMilliseconds();
		
		logger.info("{token} from " + StackTraceUtils.callee());
		logger.info("{token} setAuthToken()");
		logger.info("{token} Renewed token in credential provider " + credentialProvider);
	}
	
	public boolean isTokenExpired() {
		// Long.MIN_VALUE is below any current time, so this is true before the first token arrives
		// and after a revoke.
		return tokenExpiryTime == -1 || tokenExpiryTime < System.currentTimeMillis();
	}

	public void renewAuthToken() {
		revokeAuthToken();
		renewToken(getAccountName());
	}

	/**
	 * Refresh the auth token in a synchronous manner.
	 */
	private void renewToken(String accountName) {
		Account account = googleAccountManager.getAccountByName(accountName);
		if (account == null) {
			logger.severe("Could not find the account for " + accountName);
			throw new RuntimeException("No such account " + accountName);
		}
		
		logger.info("{token} Renewing token");
		
		// block this thread until the callback signals or the wait times out
		ReentrantLock r = new ReentrantLock();
		Condition condition = r.newCondition();
		// The lock is taken before the request: the callback must acquire it to signal, so it
		// cannot signal before await has released it. Because the handler is null, the callback
		// runs on the main thread, so the wait can end early only when this method runs on another
		// thread.
		r.lock();
		googleAccountManager.getAccountManager().getAuthToken(
    		account, 
    		"oauth2:https://www.googleapis.com/auth/drive", 
    		true, 
    		new AuthCallback(context, this, r, condition), 
    		null);
		
		try {
			// wait 20 seconds for the token to be fetched
			condition.await(20, TimeUnit.SECONDS);
		} catch (InterruptedException ignored) {
			Thread.currentThread().interrupt();
		} finally {
			r.unlock();
		}
	}

	/**
	 * Revoke the current auth token
	 */
	void revokeAuthToken() {
		String token = getAuthToken();
		if (token != null) {
			logger.info("{token} Revoking token");
			googleAccountManager.invalidateAuthToken(token);
			tokenExpiryTime = Long.MIN_VALUE;
			// Calls the superclass setter directly, because the override would start a new expiry
			// window for a null token.
			super.setAuthToken(null);
		}
	}
	
	// Stores the fetched token and signals the thread waiting in renewToken()
	private static class AuthCallback implements AccountManagerCallback<Bundle> {
		
		private final Context context;
		private final LocationConfig config;
		private final ReentrantLock lock;
		private final Condition condition;
		
		public AuthCallback(Context context, LocationConfig config, ReentrantLock lock, Condition condition) {
			this.context = context;
			this.config = config;
			this.lock = lock;
			this.condition = condition;
		}
		
		@Override
		public void run(AccountManagerFuture<Bundle> future) {
			try {
				Bundle bundle = future.getResult();
				if (bundle.containsKey(AccountManager.KEY_INTENT)) {
					// No token is stored in this case; receivers of the broadcast get the account
					// manager's intent in the extra, which they can use to start the prompt.
					Intent intent = (Intent) bundle.getParcelable(AccountManager.KEY_INTENT);
					logger.info("Received intent request from account manager: " + intent);
					Intent broadcastIntent = new Intent("com.belvirix.backup.online.intent.action.AUTHENTICATION_REQUIRED_ACTION");
					broadcastIntent.putExtra("com.belvirix.backup.online.intent.extra.authentication_intent", intent);
					broadcastIntent.setPackage(context.getPackageName());
					logger.info("Broadcast scheme: " + broadcastIntent.getScheme());
					broadcastIntent.setFlags(Intent.FLAG_DEBUG_LOG_RESOLUTION);
					context.sendBroadcast(broadcastIntent);
					logger.info("Sent broadcast " + broadcastIntent);
				} else if (bundle.containsKey(AccountManager.KEY_AUTHTOKEN)) {	
					String token = bundle.getString(AccountManager.KEY_AUTHTOKEN);
					logger.finest("Auth Token supplied for account");
					logger.info("{token} New auth token");
					// config is the GoogleDriveConfig that made the request, so this call also
					// sets the expiry time.
					config.setAuthToken(token);
				}
			} catch (AuthenticatorException e) {
				logger.log(Level.SEVERE, "Authentication Error:", e);
			} catch (OperationCanceledException e) {
			} catch (IOException e) {
				logger.log(Level.SEVERE, "I/O Error:", e);
			} finally {
				lock.lock();
				try {
					condition.signal();
				} finally {
					lock.unlock();
				}
			}
		}
	}
}
