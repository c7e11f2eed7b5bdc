/*
 * Development profile that returns the dev client ID and the cloud key and secret, and turns off
 * both the online and the upload permission checks. The factory picks it when the build profile
 * property is "dev", and also uses it as the fallback.
 */
package com.belvirix.onlinesvc;

import com.belvirix.online.profile.ProfileBase;

public class DevelopmentProfile extends ProfileBase {
	public static final String NAME = "dev";

	private static final String GOOGLE_DRIVE_CLIENT_ID = "YOUR_DEV_GOOGLE_DRIVE_CLIENT_ID";
	
	private static final String KT_CLOUD_API_KEY = "YOUR_KT_CLOUD_API_KEY";
	private static final String KT_CLOUD_API_SECRET = "YOUR_KT_CLOUD_API_SECRET";
	
	/**
	 * flavor is null when the properties keep the flavor token or cannot be read.
	 */
	public DevelopmentProfile(String flavor) {
		super(NAME, flavor);
	}

	@Override
	public String getGoogleDriveClientId() {
		return GOOGLE_DRIVE_CLIENT_ID;
	}

	@Override
	public String getKTCloudKey() {
		return KT_CLOUD_API_KEY;
	}

	@Override
	public String getKTCloudSecret() {
		return KT_CLOUD_API_SECRET;
	}

	@Override
	public boolean shouldEnforceOnlinePermission() {
		// For the dev profile don't check this.
		return false;
	}

	@Override
	public boolean shouldEnforceUploadPermission() {
		// For the dev profile don't check this.
		return false;
	}
}
