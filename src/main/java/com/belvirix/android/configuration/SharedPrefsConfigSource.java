/*
 * Adapts a SharedPreferences instance to ConfigSource by forwarding each call to it. Each
 * one-argument getter passes a fixed default (false, 0f, 0, 0L or null), and each two-argument
 * getter passes the caller's default. Writes go through the editor that edit returns.
 */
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
		// The default only covers a missing name. SharedPreferences throws ClassCastException when
		// the name holds a value of another type.
		return preferences.getBoolean(name, false);
	}

	@Override
	public boolean getBoolean(String name, boolean defaultValue) {
		return preferences.getBoolean(name, defaultValue);
	}

	@Override
	public float getFloat(String name) {
		return preferences.getFloat(name, 0f);
	}

	@Override
	public float getFloat(String name, float defaultValue) {
		return preferences.getFloat(name, defaultValue);
	}

	@Override
	public int getInt(String name) {
		return preferences.getInt(name, 0);
	}

	@Override
	public int getInt(String name, int defaultValue) {
		return preferences.getInt(name, defaultValue);
	}

	@Override
	public long getLong(String name) {
		return preferences.getLong(name, 0L);
	}

	@Override
	public long getLong(String name, long defaultValue) {
		return preferences.getLong(name, defaultValue);
	}

	@Override
	public String getString(String name) {
		// Null here cannot tell a missing name from others; use contains for that.
		return preferences.getString(name, null);
	}

	@Override
	public String getString(String name, String defaultValue) {
		return preferences.getString(name, defaultValue);
	}

	/**
	 * Changes take effect when the editor is committed.
	 */
	@Override
	public SharedPreferences.Editor edit() {
		// Changes made through the editor are not visible to the getters until they are committed.
		return preferences.edit();
	}
}
