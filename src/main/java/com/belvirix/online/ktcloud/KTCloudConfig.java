/*
 * Stores the KT Cloud token and secret through the inherited location config, and forwards each
 * complete pair to a registered listener. Each setter caches its value. Once both a token and a
 * secret are cached, in either order, the pair is sent to the listener and both caches are
 * cleared. This means every later notification needs a fresh token and a fresh secret.
 */
package com.belvirix.online.ktcloud;

import android.content.Context;

import com.belvirix.online.config.LocationConfig;
import com.belvirix.time.TimeSpan;

import java.util.logging.Logger;

import javax.inject.Inject;

class KTCloudConfig extends LocationConfig {

	private static final Logger logger = Logger.getLogger(KTCloudConfig.class.getName());

	private static TimeSpan AUTH_TOKEN_EXPIRY_TIME_SPAN = TimeSpan
			.fromMinutes(15);

	private String cachedAccessToken;
	private String cachedTokenSecret;
	private OnAccessTokenUpdateListener accessTokenUpdateListener;

	@Inject
	public KTCloudConfig(Context context) {
		super(context, KTCloudLocation.LOCATION_TAG);
		setAccountType(KTCloudLocation.LOCATION_TAG);
	}

	@Override
	public void setAuthToken(String token) {
		super.setAuthToken(token);
		cachedAccessToken = token;
		checkAndSetAccessToken();
	}

	@Override
	public void setAuthSecret(String token) {
		super.setAuthSecret(token);
		cachedTokenSecret = token;
		checkAndSetAccessToken();
	}

	public void setAccessTokenUpdateListener(
			OnAccessTokenUpdateListener updateListener) {
		this.accessTokenUpdateListener = updateListener;
	}

	/**
	 * Fires only when both halves are present. The caches are cleared even when no listener is
	 * registered, so a pair set before registration is never delivered.
	 */
	private void checkAndSetAccessToken() {
		if (cachedAccessToken != null && cachedTokenSecret != null) {
			if (accessTokenUpdateListener != null) {
				accessTokenUpdateListener.onAccessTokenUpdate(
						cachedAccessToken, cachedTokenSecret);
			}

			cachedTokenSecret = null;
			cachedAccessToken = null;
		}
	}

	public interface OnAccessTokenUpdateListener {
		public void onAccessTokenUpdate(String token, String secret);
	}

}
