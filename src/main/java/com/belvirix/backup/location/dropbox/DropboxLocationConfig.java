/*
 * Stores the Dropbox access token key and secret in the preferences that the base class provides
 * under the "dropbox" name, and passes both keys to the base class as required keys.
 */
package com.belvirix.backup.location.dropbox;

import android.content.Context;
import android.content.SharedPreferences;

import com.dropbox.client2.session.AccessTokenPair;
import com.belvirix.backup.location.LocationConfigBase;

public class DropboxLocationConfig extends LocationConfigBase {
	public static final String ACCESS_TOKEN_SECRET = "access_token_secret";
	public static final String ACCESS_TOKEN_KEY = "access_token_key";
	private static final String[] REQUIRED_CONFIG_KEYS = {ACCESS_TOKEN_KEY, ACCESS_TOKEN_SECRET};
	
	public final static String CONSUMER_KEY = "YOUR_DROPBOX_APP_KEY";
	public final static String CONSUMER_SECRET = "YOUR_DROPBOX_APP_SECRET";

	public DropboxLocationConfig(Context context) {
		super(context, "dropbox", REQUIRED_CONFIG_KEYS);
	}

	public String getAuthTokenKey() {
		// Returns null when no token key has been stored.
		return this.getConfigSource().getString(ACCESS_TOKEN_KEY, null);
	}
	
	public String getAuthTokenSecret() {
		return this.getConfigSource().getString(ACCESS_TOKEN_SECRET, null);
	}
	
	public void setAccessToken(AccessTokenPair pair) {
		this.setAuthToken(pair.key, pair.secret);
	}
	
	public void setAuthToken(String key, String secret) {
		// Both values go through one editor and one commit, so the key and secret are written
		// together. commit writes synchronously, and its boolean result is ignored.
		SharedPreferences.Editor editor = this.getConfigSource().edit();
		editor.putString(ACCESS_TOKEN_KEY, key);
		editor.putString(ACCESS_TOKEN_SECRET, secret);
		editor.commit();
	}
}
