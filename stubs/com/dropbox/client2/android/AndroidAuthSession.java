// Stand-in for the Android half of the Dropbox SDK 1.x (no Maven registry serves it).
package com.dropbox.client2.android;

import com.dropbox.client2.session.AbstractSession;
import com.dropbox.client2.session.AccessTokenPair;
import com.dropbox.client2.session.AppKeyPair;

/**
 * Stand-in for the Android half of the Dropbox SDK 1.x: a session with no sign-in screen. It
 * accepts the account it is given: once an access token pair is set, authentication has
 * succeeded.
 */
public class AndroidAuthSession extends AbstractSession {

	public AndroidAuthSession(AppKeyPair appKeyPair, AccessType type) {
		super(appKeyPair, type);
	}

	public AndroidAuthSession(AppKeyPair appKeyPair, AccessType type, AccessTokenPair accessTokenPair) {
		super(appKeyPair, type, accessTokenPair);
	}

	public boolean authenticationSuccessful() {
		return getAccessTokenPair() != null;
	}

	/**
	 * Completes the sign-in and returns the account's id, here the key of the token pair.
	 */
	public String finishAuthentication() {
		return getAccessTokenPair().key;
	}
}
