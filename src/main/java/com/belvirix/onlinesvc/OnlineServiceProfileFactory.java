/*
 * Chooses the online service Profile from the buildProfile and buildFlavor entries of a raw
 * properties resource and caches it in a static field, so only the first getProfile call reads the
 * resource. A profile value of "dev" or "playstore" gives the matching class. The literal ${env}
 * token, any other value, or a failure to find or read the resource gives a DevelopmentProfile.
 */
package com.belvirix.onlinesvc;

import android.content.Context;
import android.content.res.Resources;

import com.belvirix.backup.R;
import com.belvirix.online.profile.Profile;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class OnlineServiceProfileFactory {
	
	private static final String CONFIG_BUILD_PROFILE = "buildProfile";
	private static final String CONFIG_BUILD_FLAVOR = "buildFlavor";
	
	private static final String DEFAULT_BUILD_PROFILE = "${env}";
	private static final String DEFAULT_BUILD_FLAVOR = "${flavor}";
	
	private static final Logger logger = Logger.getLogger(OnlineServiceProfileFactory.class.getSimpleName());
	private static Profile profile = null;

	public static Profile getProfile(Context context)
	{
		// Once cached, the profile is returned for every later call, whatever context is passed.
		if (profile == null) {
			profile = makeProfile(context);
		}
		
		return profile;
	}

	private static Profile makeProfile(Context context) {
		Profile profile = null;
		
		try {
			InputStream stream = context.getResources().openRawResource(R.raw.online_profile);
			
			Properties properties = new Properties();
			try {
				properties.load(stream);
			} finally {
				// Closed in finally so the resource stream is released even when load throws.
				stream.close();
			}
			
			String buildFlavor = properties.getProperty(CONFIG_BUILD_FLAVOR); 
			// A flavor that still holds the literal ${flavor} token counts as absent; for example
			// playstore with ${flavor} gives PlayStoreProfile(null).
			if (buildFlavor.equals(DEFAULT_BUILD_FLAVOR)) {
				buildFlavor = null;
			}
			
			String buildProfile = properties.getProperty(CONFIG_BUILD_PROFILE);
			if (buildProfile.equals(DEFAULT_BUILD_PROFILE)) {
				profile = makeDefault(buildFlavor);
			} else {
				logger.info("Creating online service profile with env: " + buildProfile + " flavor: " + buildFlavor); 
				
				if (buildProfile.equals(DevelopmentProfile.NAME)) {
					logger.info("Creating Development profile");
					profile = new DevelopmentProfile(buildFlavor);
				} else if (buildProfile.equals(PlayStoreProfile.NAME)) {
					logger.info("Creating PlayStore profile");
					profile = new PlayStoreProfile(buildFlavor);
				} else {				
					logger.warning("Could not find profile for " + buildProfile + " using default");
					profile = makeDefault(buildFlavor);
				}
			}
		} catch (Resources.NotFoundException e) {
			logger.log(Level.SEVERE, "Failed to find profile.properties", e);
			// Both failure paths drop the flavor, since no property could be read.
			profile = makeDefault(null);
		} catch (IOException e) {
			logger.log(Level.SEVERE, "Failed to read profile.properties", e);
			profile = makeDefault(null);
		}
		
	
		return profile;
	}

	private static synchronized Profile makeDefault(String flavor) {
		return new DevelopmentProfile(flavor);
	}
}
