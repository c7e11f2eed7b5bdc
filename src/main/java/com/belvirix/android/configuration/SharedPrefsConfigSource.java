package com.belvirix.android.configuration;

import android.content.SharedPreferences;

/**
 * A ConfigSource backed by a SharedPreferences file. A getter without a default returns false, 0
 * or null when the name is missing.
 */
public class SharedPrefsConfigSource implements ConfigSource {

	private final SharedPreferences preferences;

	public SharedPrefsConfigSource(SharedPreferences preferences) {
		this.preferences = preferences;
	}

	@Override
	public boolean contains(String name) {
		return preferences.contains(name);
	}

	@Override
	public boolean getBoolean(String name) {
		return preferences.getBoolean(name, false);
	}

	@Override
	public boolean getBoolean(String name, boolean getDefault) {
		return preferences.getBoolean(name, getDefault);
	}

	@Override
	public float getFloat(String name) {
		return preferences.getFloat(name, 0f);
	}

	@Override
	public float getFloat(String name, float getDefault) {
		return preferences.getFloat(name, getDefault);
	}

	@Override
	public int getInt(String name) {
		return preferences.getInt(name, 0);
	}

	@Override
	public int getInt(String name, int getDefault) {
		return preferences.getInt(name, getDefault);
	}

	@Override
	public long getLong(String name) {
		return preferences.getLong(name, 0L);
	}

	@Override
	public long getLong(String name, long getDefault) {
		return preferences.getLong(name, getDefault);
	}

	@Override
	public String getString(String name) {
		return preferences.getString(name, null);
	}

	@Override
	public String getString(String name, String getDefault) {
		return preferences.getString(name, getDefault);
	}

	/**
	 * Changes take effect when the editor is committed.
	 */
	@Override
	public SharedPreferences.Editor edit() {
		return preferences.edit();
	}
}
