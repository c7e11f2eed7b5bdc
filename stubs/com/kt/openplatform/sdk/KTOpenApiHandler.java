// Stand-in for the KT Open API SDK (no Maven registry serves it): keeps the KT cloud account in a local folder.
package com.kt.openplatform.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the KT Open API SDK's handler: answers the KT cloud API calls from the account
 * LocalCloud keeps in a local folder, with the result maps the API gives (result_code,
 * result_msg and the call's fields). Sign-in is plain: a call made with an Activity and no valid
 * access token accepts the user at once, gets a new token pair, answers "CBWAIT" and then tells
 * the OAuth listener, on the main thread, that sign-in has finished; callAsOauth then makes the
 * last call again. Calls are always answered at once, whatever setAsyncTask says.
 */
public class KTOpenApiHandler {
	private final LocalCloud cloud = LocalCloud.get();

	private HashMap<String, String> accessToken;
	private OAuthCallbackListener oauthCallbackListener;

	private String lastApiId;
	private Map<String, ?> lastParameters;

	public static KTOpenApiHandler createHandler(String apiKey, String apiSecret) {
		return new KTOpenApiHandler();
	}

	/**
	 * The local account needs no app key.
	 */
	public void setApiKey(String apiKey, String apiSecret) {
	}

	/**
	 * Calls are always answered at once.
	 */
	public void setAsyncTask(boolean asyncTask) {
	}

	/**
	 * With permanent false the current access token is given up, so the next call signs in again.
	 */
	public void permenantToken(Activity activity, boolean permanent) {
		if (!permanent && accessToken != null) {
			cloud.revoke(accessToken.get("access_token"));
			accessToken = null;
		}
	}

	public HashMap<String, Object> call(String apiId, Map<String, ?> parameters, Map<String, ?> provisioning, Activity activity, boolean ssl) {
		lastApiId = apiId;
		lastParameters = parameters;
		if (!checkToken()) {
			accessToken = cloud.signIn();
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				public void run() {
					if (oauthCallbackListener != null) {
						oauthCallbackListener.oauthFinished();
					}
				}
			});
			return waiting();
		}
		return cloud.call(apiId, parameters);
	}

	/**
	 * Without an Activity there is no way to sign in: a call without a valid token answers
	 * "CBWAIT".
	 */
	public HashMap<String, Object> call(String apiId, Map<String, ?> parameters, Map<String, ?> provisioning, boolean ssl) {
		lastApiId = apiId;
		lastParameters = parameters;
		if (!checkToken()) {
			return waiting();
		}
		return cloud.call(apiId, parameters);
	}

	/**
	 * Makes the last call again, e.g. the one that waited for sign-in.
	 */
	public HashMap<String, Object> callAsOauth(boolean ssl) {
		return call(lastApiId, lastParameters, null, ssl);
	}

	public boolean checkToken() {
		return accessToken != null && cloud.isToken(accessToken.get("access_token"), accessToken.get("token_secret"));
	}

	public HashMap<String, String> getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(HashMap<String, String> accessToken) {
		this.accessToken = accessToken;
	}

	public void setOauthCallbackListener(OAuthCallbackListener listener) {
		this.oauthCallbackListener = listener;
	}

	private static HashMap<String, Object> waiting() {
		HashMap<String, Object> result = new HashMap<String, Object>();
		result.put("result_code", "CBWAIT");
		result.put("result_msg", "Waiting for sign-in");
		return result;
	}
}
