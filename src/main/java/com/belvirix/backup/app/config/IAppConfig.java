/*
 * Adds two app-level encryption switches, one for local and one for remote backups, on top of the
 * engine configuration.
 */
package com.belvirix.backup.app.config;

import com.belvirix.backup.engine.config.IEngineConfig;

public interface IAppConfig extends IEngineConfig {
	public boolean useKeyEncryptionOnLocalBackup();
	public boolean allowPasswordEncryptionOnRemoteBackup();
}
