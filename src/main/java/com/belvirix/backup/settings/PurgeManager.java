package com.belvirix.backup.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Number of scheduled backups kept when old scheduled backups are purged, stored in the default
 * preferences. The default of 1 keeps only the newest.
 */
public class PurgeManager {
	private static final String PURGE_LEVEL = "prefScheduleDeleteOldBackups";
	private static final int DEFAULT_PURGE_LEVEL = 1;

	private final SharedPreferences preferences;

	public PurgeManager(Context context) {
		this.preferences = PreferenceManager.getDefaultSharedPreferences(context);
	}

	public int getPurgeLevel() {
		return preferences.getInt(PURGE_LEVEL, DEFAULT_PURGE_LEVEL);
	}

	public void setPurgeLevel(int level) {
		preferences.edit().putInt(PURGE_LEVEL, level).commit();
	}
}
