/*
 * Play Store profile that supplies the Play Store client ID and the cloud key and secret. It does
 * not override the permission checks, so it keeps whatever ProfileBase returns for them. The
 * factory selects it when the build profile property is "playstore".
 */
package com.belvirix.onlinesvc;

import com.belvirix.online.profile.ProfileBase;

public class PlayStoreProfile extends ProfileBase {
	public static final String NAME = "playstore";

	private static final String GOOGLE_DRIVE_CLIENT_ID = "YOUR_PLAYSTORE_GOOGLE_DRIVE_CLIENT_ID";
	
	private static final String KT_CLOUD_API_KEY = "YOUR_KT_CLOUD_API_KEY";
	private static final String KT_CLOUD_API_SECRET = "YOUR_KT_CLOUD_API_SECRET";

	public PlayStoreProfile(String flavor) {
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

}
