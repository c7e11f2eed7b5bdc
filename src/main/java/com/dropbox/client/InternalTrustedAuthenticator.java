/*
 * Creates a new Dropbox account through the REST API using an OAuth-signed request. newAccount
 * builds a GET to /account on the configured server and port over the secure protocol and puts the
 * email, password and names in the query parameters. It signs the request with the consumer key
 * and secret from the superclass and then maps the response status to a result.
 */
package com.dropbox.client;

import android.util.Log;

import java.io.IOException;
import java.util.Map;

import oauth.signpost.OAuthConsumer;
import oauth.signpost.commonshttp.CommonsHttpOAuthConsumer;
import oauth.signpost.exception.OAuthCommunicationException;
import oauth.signpost.exception.OAuthException;
import oauth.signpost.exception.OAuthExpectationFailedException;
import oauth.signpost.exception.OAuthMessageSignerException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.json.simple.parser.ParseException;

public class InternalTrustedAuthenticator extends TrustedAuthenticator {

	public InternalTrustedAuthenticator(Map config)
			throws IOException, OAuthException, OAuthCommunicationException {
		super(config);
	}

	public boolean newAccount(String user_name, String user_password, String firstName, String lastName)
			throws OAuthCommunicationException, OAuthMessageSignerException, IOException, ParseException,
			OAuthExpectationFailedException, DropboxException {
		
		// These asserts run only when assertions are enabled. Otherwise a null config fails later
		// at config.get.
		assert( config != null ) : "Config was not set.";
		assert( user_name != null ) : "Must set a user name to create a token for.";
		assert( user_password != null ) : "Must set a user_password to create a token for.";

		// Alternating name and value pairs; source is sent as an empty string.
		Object[] params = {"email", user_name, "password", user_password, "first_name", firstName, "last_name", lastName, "source", ""};

		String api_host = (String)config.get("server");
		// The port must be stored as a Long, or the cast throws ClassCastException.
		int port = ((Long)config.get("port")).intValue();

		OAuthConsumer cons = new CommonsHttpOAuthConsumer(consumer_key, consumer_secret) ;

		String target = RESTUtility.buildFullURL(RESTUtility.secureProtocol(), api_host, port,
				RESTUtility.buildURL("/account", 0, params));
		HttpGet req = new HttpGet(target);
		// Signing must happen before execute, because it adds the OAuth authorization to the
		// request being sent.
		cons.sign(req);

		HttpClient client = RESTUtility.getClient();
		HttpResponse response = client.execute(req);

		boolean isOK;
		int statusCode = response.getStatusLine().getStatusCode();
		// Status 400 is treated as a rejected signup and returns false, 200 returns true, and any
		// other status throws DropboxException. Every branch reads the response body.
		if(statusCode == 400) {
			String body = RESTUtility.readResponse(response);
			Log.d("Dropbox", body);
			Log.d("Dropbox", response.getStatusLine().toString());
			isOK = false;
		} else if (statusCode == 200) {
			String body = RESTUtility.readResponse(response);
			System.out.println(body);
			isOK = true;
		} else {
			String body = RESTUtility.readResponse(response);
			Log.d("Dropbox", body);
			// Only the status line text goes into the message; the numeric code is not attached,
			// so hasHttpStatusCode is false for this exception.
			throw new DropboxException(response.getStatusLine().toString());
		}

		return isOK;
	}
}
