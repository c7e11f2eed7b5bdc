/*
 * Hands out one lazily created GoogleCredential and, when a config is present, reloads its access
 * token from GoogleDriveConfig's stored token on every get(), so a token set directly on the
 * credential lasts only until the next call.
 */
package com.belvirix.online.googledrive;

import com.google.api.client.auth.oauth2.Credential;
import com.google.api.client.googleapis.auth.oauth2.GoogleCredential;
import com.belvirix.googledrive.CredentialProvider;

import java.util.logging.Logger;

import javax.inject.Inject;

public class GoogleDriveCredentialProvider implements CredentialProvider {

	private static final Logger logger = Logger.getLogger(GoogleDriveCredentialProvider.class.getName());

	private final GoogleDriveConfig googleDriveConfig;
	
	private GoogleCredential credential;
	
	@Inject
	public GoogleDriveCredentialProvider(
			GoogleDriveConfig googleDriveConfig) {
		this.googleDriveConfig = googleDriveConfig;
	}
	
	@Override
	public Credential get() {
		if (credential == null) {
			credential = new GoogleCredential();
		}
		// bind to the current auth token
		if (googleDriveConfig != null) {
			credential.setAccessToken(googleDriveConfig.getAuthToken());
		}
		
		logger.info("{token} CredentialProvider returning credential");
		
		return credential;
	}
}
