/*
 * Implements the engine settings by reading two fixed keys from a PropertyFile that is fetched
 * once, at construction, from the injected provider. Each getter reads its key again on every call
 * and throws IllegalStateException if the value is missing or invalid.
 */
package com.belvirix.backup.engine.config;

import com.google.inject.Inject;

public class PropertyFileEngineConfig implements IEngineConfig {
	private PropertyFile config;
	private static final String CONFIG_USE_KEY_ENCRYPTION_ON_REMOTE_BACKUP = "belvirix.config.UseKeyEncryptionOnRemoteBackup";
	private static final String CONFIG_PACKAGE_NAME = "belvirix.config.PackageName";
	
	@Inject
  	public PropertyFileEngineConfig(IPropertyFileProvider propertyFileProvider) {
		config = propertyFileProvider.getConfig();
	}
	
	public boolean useKeyEncryptionOnRemoteBackup() {
		return config.getBoolean(CONFIG_USE_KEY_ENCRYPTION_ON_REMOTE_BACKUP);
	}

	public String getPackageName() {
		return config.getString(CONFIG_PACKAGE_NAME);
	}
}
