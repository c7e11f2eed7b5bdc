/*
 * Reads app and engine settings from property files chosen by an IAppPropertyFileProvider. The
 * constructor hands the engine provider to the engine-config superclass and loads the app file
 * once. The two flags then look up boolean keys in that app file on every call.
 */
package com.belvirix.backup.app.config;

import com.google.inject.Inject;
import com.belvirix.backup.engine.config.PropertyFile;
import com.belvirix.backup.engine.config.PropertyFileEngineConfig;

public class PropertyFileAppConfig extends PropertyFileEngineConfig implements IAppConfig {
	
	private static final String CONFIG_USE_KEY_ENCRYPTION_ON_LOCAL_BACKUP = "belvirix.config.UseKeyEncryptionOnLocalBackup";
	private static final String CONFIG_ALLOW_PASSWORD_ENCRYPTION_ON_REMOTE_BACKUP = "belvirix.config.AllowPasswordEncryptionOnRemoteBackup";
	
	private final PropertyFile appConfig;
	
	@Inject
	public PropertyFileAppConfig(IAppPropertyFileProvider propertyFileProvider) {
		// super must run first, so the engine provider is fetched before the app file is loaded.
		super(propertyFileProvider.getEngineConfigProvider());
		this.appConfig = propertyFileProvider.getAppConfig();
	}
	
	@Override
	public boolean useKeyEncryptionOnLocalBackup() {
		return this.appConfig.getBoolean(CONFIG_USE_KEY_ENCRYPTION_ON_LOCAL_BACKUP);
	}

	@Override
	public boolean allowPasswordEncryptionOnRemoteBackup() {
		return this.appConfig.getBoolean(CONFIG_ALLOW_PASSWORD_ENCRYPTION_ON_REMOTE_BACKUP);
	}

}
