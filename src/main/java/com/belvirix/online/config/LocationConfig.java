/*
 * Persists one storage location's account settings (account name and type, auth token and secret,
 * password) in a private SharedPreferences file named after the location tag, so every instance
 * with the same tag reads and writes the same values.
 */
package com.belvirix.online.config;

import android.content.Context;
import android.content.SharedPreferences;

public class LocationConfig {
	
	private static final String KEY_ACCOUNT_NAME = "account_name";
	private static final String KEY_AUTH_TOKEN = "auth_token";
	private static final String KEY_AUTH_SECRET = "auth_secret";
    private static final String KEY_ACCOUNT_TYPE = "account_type";
    private static final String KEY_PASSWORD = "password";
    
    private SharedPreferences prefs;
    private final String locationTag;
    
	public LocationConfig(Context context, String locationTag) {
		this.locationTag = locationTag;
		// For example, the tag "googledrive" gives the file "googledrive.config".
		prefs = context.getSharedPreferences(locationTag + ".config", Context.MODE_PRIVATE);
	}
	
	public String getAccountName() {
		// Every getter returns null when its key was never written.
		return prefs.getString(KEY_ACCOUNT_NAME, null);
	}
	
	public void setAccountName(String accountName) {
		// commit writes synchronously and its result is ignored. Passing null to putString removes
		// the key, so the getter returns null again.
		prefs.edit()
			.putString(KEY_ACCOUNT_NAME, accountName)
			.commit();
	}

	public String getAccountType() {
		return prefs.getString(KEY_ACCOUNT_TYPE, null);
	}

	public void setAccountType(String accountType) {
		prefs.edit()
			.putString(KEY_ACCOUNT_TYPE, accountType)
			.commit();
	}

	public String getAuthToken() {
		return prefs.getString(KEY_AUTH_TOKEN, null);
	}

	public void setAuthToken(String authToken) {
		prefs.edit()
			.putString(KEY_AUTH_TOKEN, authToken)
			.commit();
	}
	
	public String getAuthSecret() {
		return prefs.getString(KEY_AUTH_SECRET, null);
	}

	public void setAuthSecret(String authSecret) {
		prefs.edit()
			.putString(KEY_AUTH_SECRET, authSecret)
			.commit();
	}
	
	public String getPassword() {
		return prefs.getString(KEY_PASSWORD, null);
	}
	
	public void setPassword(String password) {
		prefs.edit()
			.putString(KEY_PASSWORD, password)
			.commit();
	}
	
	/**
	 * Element order is fixed: tag, name, type, token, secret, password.
	 */
	public Object[] toArray() {
		return new Object[] { 
			locationTag,
			getAccountName(), 
			getAccountType(), 
			getAuthToken(),
			getAuthSecret(),
			getPassword()
		};
	}
}
