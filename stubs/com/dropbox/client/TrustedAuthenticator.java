// Stand-in for the old Dropbox v0 Java client (no Maven registry serves it).
package com.dropbox.client;

import java.io.IOException;
import java.util.Map;

import oauth.signpost.exception.OAuthException;

/**
 * Stand-in for the old Dropbox v0 Java client's TrustedAuthenticator: an Authenticator for the
 * app's own trusted calls, such as creating an account.
 */
public class TrustedAuthenticator extends Authenticator {

	public TrustedAuthenticator(Map config) throws IOException, OAuthException {
		super(config);
	}
}
