// Stand-in for the old Dropbox v0 Java client (no Maven registry serves it).
package com.dropbox.client;

import java.io.IOException;
import java.util.Map;

import oauth.signpost.OAuthConsumer;
import oauth.signpost.commonshttp.CommonsHttpOAuthConsumer;
import oauth.signpost.exception.OAuthException;

/**
 * Stand-in for the old Dropbox v0 Java client's Authenticator: holds the app's consumer key and
 * secret from the config ("consumer_key", "consumer_secret") and the user's access token, if the
 * config has one ("access_token_key", "access_token_secret"), and signs requests with them.
 */
public class Authenticator {
	protected Map config;
	protected String consumer_key;
	protected String consumer_secret;

	public Authenticator(Map config) throws IOException, OAuthException {
		this.config = config;
		this.consumer_key = (String) config.get("consumer_key");
		this.consumer_secret = (String) config.get("consumer_secret");
	}

	/**
	 * Signs the request with the consumer and, when the config holds one, the access token.
	 */
	void sign(Object request) throws OAuthException {
		OAuthConsumer consumer = new CommonsHttpOAuthConsumer(consumer_key, consumer_secret);
		if (config.get("access_token_key") != null) {
			consumer.setTokenWithSecret((String) config.get("access_token_key"), (String) config.get("access_token_secret"));
		}
		consumer.sign(request);
	}
}
