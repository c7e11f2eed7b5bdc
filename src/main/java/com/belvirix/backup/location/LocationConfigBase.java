/*
 * Holds a path-scoped shared-preferences config source and reports the location as configured only
 * when that source holds every required key.
 */
package com.belvirix.backup.location;

import android.content.Context;

import com.belvirix.android.configuration.ConfigSource;
import com.belvirix.android.configuration.PathedSharedPrefsConfigSource;

public abstract class LocationConfigBase implements ILocationConfig {

	private final String[] requiredConfigKeys;
	
	final PathedSharedPrefsConfigSource configSource;
	
	public LocationConfigBase(Context context, String path, String[] requiredConfigKeys) {
		this.requiredConfigKeys = requiredConfigKeys;
		
		configSource = new PathedSharedPrefsConfigSource(context, path);
	}

	@Override
	public ConfigSource getConfigSource() {
		return configSource;
	}

	/**
	 * A null or empty key array counts as configured; otherwise the first absent key returns
	 * false, so an unset key makes the location unconfigured even if all others are present.
	 */
	public boolean isConfigured() {

		if(requiredConfigKeys != null) {
			for (String key : requiredConfigKeys) {
				if(configSource.contains(key) == false) {
					return false;
				}
			}
		}
		
		return true;
	}
	
}
