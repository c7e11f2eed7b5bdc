/*
 * Reads engine settings from a raw Java properties resource chosen by the profile, loading it once
 * in the constructor and answering typed lookups from the loaded map. Every getter fails fast with
 * IllegalStateException when a key is absent or empty, so a misconfigured resource shows up at the
 * first read instead of as a null.
 */
package com.belvirix.backup.profile;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import com.belvirix.backup.engine.config.EngineConfig;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class EngineConfigPropertyFile implements EngineConfig {
	private static final String CONFIG_TELEPHONY_PATH = "belvirix.config.TelephoneDatabase";
	private static final String CONFIG_BACKUP_FOLDER_NANE = "belvirix.config.BackupFolderName";
	private static final String CONFIG_USE_KEY_ENCRYPTION_ON_REMOTE_BACKUP = "belvirix.config.UseKeyEncryptionOnRemoteBackup";

	private Properties properties;

	public EngineConfigPropertyFile(Context context, int propertyResourceId) {
		Resources resources = context.getResources();
		InputStream in = resources.openRawResource(propertyResourceId);

		properties = new Properties();
		try {
			// A read failure is rethrown as IllegalStateException; the finally block closes the
			// stream either way and ignores any failure to close it.
			properties.load(in);
		} catch (IOException e) {
			throw new IllegalStateException("Unable to load engine configuration properties");
		} finally {
			try {
				in.close();
			} catch (IOException ignored) {
			}
		}
	}

	public boolean useKeyEncryptionOnRemoteBackup() {
		return getBoolean(CONFIG_USE_KEY_ENCRYPTION_ON_REMOTE_BACKUP);
	}

	public String getTelephonyDatabasePath() {
		return getString(CONFIG_TELEPHONY_PATH);
	}

	public String getBackupFolderName() {
		return getString(CONFIG_BACKUP_FOLDER_NANE);
	}

	public String getString(String key) {
		String value = properties.getProperty(key);

		if (TextUtils.isEmpty(value)) {
			throw new IllegalStateException("Missing string config property " + key);
		}

		return value;
	}

	public boolean getBoolean(String key) {
		String value = properties.getProperty(key);

		if (TextUtils.isEmpty(value)) {
			throw new IllegalStateException("Missing boolean config property: " + key);
		}

		// Matching is case-insensitive but strict: "TRUE" or "False" parse, while "yes" or "1"
		// fall through to the exception below.
		if (value.equalsIgnoreCase(Boolean.TRUE.toString()) ||
			value.equalsIgnoreCase(Boolean.FALSE.toString())) {
			return Boolean.parseBoolean(value);
		}

		throw new IllegalStateException("Boolean config value must be true or false. Property: " + key + " value: " + value);
	}
}
