/*
 * Supplies PackageGroupings by parsing the PackageGroupings.xml asset each time get is called,
 * passing false as the loader's second argument.
 */
package com.belvirix.backup.appsettings;

import android.content.Context;

import com.google.inject.Provider;

import java.io.IOException;
import java.io.InputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

public class PackageGroupingsProvider implements Provider<PackageGroupings> {
	private static final Logger logger = Logger.getLogger(PackageGroupingsProvider.class.getSimpleName());
	private Context context;

	public PackageGroupingsProvider(Context context) {
		this.context = context;
	}
	
	@Override
	public PackageGroupings get() {
		// in starts null so the finally block only closes a stream that was actually opened. Close
		// errors are ignored so they cannot replace the result or the original exception.
		InputStream in = null;
		try {
			in = context.getAssets().open("PackageGroupings.xml");
			return PackageGroupingsRepository.loadFromXml(in, false);
		} catch (IOException e) {
			throw new IllegalStateException("Unable to load AppSettingsFilter config file", e);
		} catch (PackageGroupingsParseException e) {
			// Parse failures are logged at SEVERE first. Both failure kinds then become
			// IllegalStateException, so callers never see a checked exception.
			logger.log(Level.SEVERE, "Failed to load Package Groupings file", e);
			throw new IllegalStateException("Unable to load Package Groupings config file", e);
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException ignored) {
				}
			}
		}
	}
	
}
