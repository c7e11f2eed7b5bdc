/*
 * Chooses the app's single Profile from a raw properties resource that names a build profile and
 * flavor, caching the result in a static field after the first call. Known names map to their
 * profile classes, while a placeholder, an unknown name or an unreadable resource all fall back to
 * the development profile.
 */
package com.belvirix.backup.profile;

import android.content.Context;
import android.content.res.Resources;

import com.belvirix.backup.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ProfileFactory {
	/**
	 * These are literal placeholder strings; a property still holding one counts as unset.
	 */
	private static final String DEFAULT_BUILD_PROFILE = "${env}";
	private static final String DEFAULT_BUILD_FLAVOR = "${flavor}";
	private static final String CONFIG_BUILD_PROFILE = "buildProfile";
	private static final String CONFIG_BUILD_FLAVOR = "buildFlavor";

	private static Profile profile = null;
	private static final Logger logger = Logger.getLogger(ProfileFactory.class.getSimpleName());

	public static Profile getProfile(Context context) {
		// Later calls return the cached profile and ignore their context argument.
		if (profile == null) {
			profile = makeProfile(context);
		}

		return profile;
	}

	private static Profile makeProfile(Context context){
		Profile resultProfile;

		try {
			Resources resources = context.getResources();
			InputStream in = resources.openRawResource(R.raw.profile);
			Properties prop = new Properties();
			try {
				prop.load(in);
			} finally {
				in.close();
			}

			String flavor = prop.getProperty(CONFIG_BUILD_FLAVOR);
			// A placeholder flavor becomes null; the lg profile rejects null, and its
			// IllegalArgumentException is not among the exceptions caught below.
			if (flavor.equals(DEFAULT_BUILD_FLAVOR)){
				flavor = null;
			}

			String env = prop.getProperty(CONFIG_BUILD_PROFILE);

			if (env.equals(DEFAULT_BUILD_PROFILE)){
				resultProfile = makeDefault(flavor);
			} else {
				logger.info("Creating profile with env: " + env + " flavor: " + flavor);

				if (env.equals(DevelopmentProfile.NAME)){
					logger.info("Using Development profile");
					resultProfile = new DevelopmentProfile(flavor);
				} else if (env.equals(PlayStoreProfile.NAME)){
					logger.info("Using PlayStore profile");
					resultProfile = new PlayStoreProfile(flavor);
				} else if (env.equals(AlcatelProfile.NAME)){
					logger.info("Using Alcatel profile");
					resultProfile = new AlcatelProfile(flavor);
				} else if (env.equals(LgProfile.NAME)){
					logger.info("Using Lg profile");
					resultProfile = new LgProfile(flavor);
				} else {
					logger.warning("Could not find profile for " + env + " using default");
					resultProfile = makeDefault(flavor);
				}
			}
		} catch (Resources.NotFoundException e) {
			// A missing or unreadable resource falls back with a null flavor, since no flavor
			// could be read.
			logger.log(Level.SEVERE, "Failed to find profile.properties", e);
			resultProfile = makeDefault(null);
		} catch (IOException e) {
			logger.log(Level.SEVERE, "Failed to read profile.properties", e);
			resultProfile = makeDefault(null);
		}


		return resultProfile;
	}

	private static synchronized Profile makeDefault(String flavor) {
		return new DevelopmentProfile(flavor);
	}
}
