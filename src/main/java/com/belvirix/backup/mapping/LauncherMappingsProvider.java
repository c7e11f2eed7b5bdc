/*
 * Supplies LauncherMappings for dependency injection by reading the LauncherMappings.xml asset on
 * every call to get. Any IO or parse failure is turned into an unchecked IllegalStateException.
 */
package com.belvirix.backup.mapping;

import android.content.Context;

import com.google.inject.Provider;

import java.io.IOException;
import java.io.InputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

public class LauncherMappingsProvider implements Provider<LauncherMappings> {
	private static final Logger logger = Logger.getLogger(LauncherMappingsProvider.class.getSimpleName());

	public LauncherMappingsProvider(Context context) {
		this.context = context;
	}

	private Context context;
	
	@Override
	public LauncherMappings get() {
		try {
			InputStream in = context.getAssets().open("LauncherMappings.xml");
			try {
				return LauncherMappingsRepository.loadFromXml(in);
			} finally {
				// The stream is closed whether parsing succeeds or throws; a failure to close
				// lands in the IOException branch.
				in.close();
			}
		}
		catch (IOException e) {
			throw new IllegalStateException("Unable to load Launcher Mappings config file", e);
		} catch (LauncherMappingsParseException e) {
			logger.log(Level.SEVERE, "Failed to load Launcher Mappings file", e);
			throw new IllegalStateException("Unable to load Launcher Mappings config file", e);
		}
	}

}
