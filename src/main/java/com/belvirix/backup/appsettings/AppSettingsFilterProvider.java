/*
 * Supplies an AppSettingsFilter through the Guice Provider interface by parsing the
 * AppSettingsFilter.xml asset afresh on every get call.
 */
package com.belvirix.backup.appsettings;

import android.content.Context;

import com.google.inject.Provider;

import java.io.IOException;
import java.io.InputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

public class AppSettingsFilterProvider implements Provider<AppSettingsFilter> {
	private static final Logger logger = Logger.getLogger(AppSettingsFilterProvider.class.getSimpleName());
	private Context context;

	public AppSettingsFilterProvider(Context context) {
		this.context = context;
	}
	
	@Override
	public AppSettingsFilter get() {
		// Try-with-resources closes the asset stream whether parsing returns or throws.
		try (InputStream in = context.getAssets().open("AppSettingsFilter.xml")) {
			return AppSettingsFilterRepository.loadFromXml(in);
		} catch (IOException e) {
			throw new IllegalStateException("Unable to load AppSettingsFilter config file", e);
		} catch (AppSettingsFilterParseException e) {
			// Parse failures are logged at SEVERE before being wrapped. Since loadFromXml either
			// returns a filter or throws, get either returns a filter or throws
			// IllegalStateException, never null.
			logger.log(Level.SEVERE, "Failed to load AppSettingsFilter config file", e);
			throw new IllegalStateException("Unable to load AppSettingsFilter config file", e);
		}
	}
}
