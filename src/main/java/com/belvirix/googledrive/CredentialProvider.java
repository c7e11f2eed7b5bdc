package com.belvirix.googledrive;

import com.google.api.client.auth.oauth2.Credential;

/**
 * Supplies the credential used to access Google Drive.
 */
public interface CredentialProvider {
	/**
	 * DriveService calls this once, in its constructor, to build its Drive client.
	 */
	Credential get();
}
