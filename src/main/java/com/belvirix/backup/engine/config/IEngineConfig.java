/*
 * Read-only engine settings: the remote-backup key encryption flag and the package name.
 */
package com.belvirix.backup.engine.config;

public interface IEngineConfig {
	boolean useKeyEncryptionOnRemoteBackup();
    String getPackageName();
}
