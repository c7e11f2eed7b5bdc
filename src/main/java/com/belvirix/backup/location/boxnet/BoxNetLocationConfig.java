package com.belvirix.backup.location.boxnet;

import android.content.Context;
import android.content.SharedPreferences;

import com.belvirix.backup.location.LocationConfigBase;

/**
 * Holds the Box.net auth token, the id of the backup folder and the id of the schedule tag in the
 * "boxnet" config source. The location counts as configured once token and folder are stored.
 */
public class BoxNetLocationConfig extends LocationConfigBase {
	public static final String AUTH_TOKEN = "auth_token";
	public static final String FOLDER_ID = "folder_id";
	public static final String SCHEDULE_TAG_ID = "schedule_tag_id";
	private static final String[] REQUIRED_CONFIG_KEYS = {AUTH_TOKEN, FOLDER_ID};

	public final static String API_KEY = "YOUR_BOX_NET_API_KEY";

	public BoxNetLocationConfig(Context context) {
		super(context, "boxnet", REQUIRED_CONFIG_KEYS);
	}

	public String getApiKey() {
		return API_KEY;
	}

	public String getAuthToken() {
		return this.getConfigSource().getString(AUTH_TOKEN, null);
	}

	public void setAuthToken(String authToken) {
		putString(AUTH_TOKEN, authToken);
	}

	public String getFolderId() {
		return this.getConfigSource().getString(FOLDER_ID, null);
	}

	public void setFolderId(String folderId) {
		putString(FOLDER_ID, folderId);
	}

	public String getScheduleTagId() {
		return this.getConfigSource().getString(SCHEDULE_TAG_ID, null);
	}

	public void setScheduleTagId(String scheduleTagId) {
		putString(SCHEDULE_TAG_ID, scheduleTagId);
	}

	private void putString(String key, String value) {
		SharedPreferences.Editor editor = this.getConfigSource().edit();
		editor.putString(key, value);
		editor.commit();
	}
}
