package com.belvirix.backup.engine.config;

/**
 * Configure various aspects of the backup engine
 */
public interface EngineConfig {
    /**
     * Identifies where the telephony database lives.
     *
     * @return the path for the telephony database.
     */
    String getTelephonyDatabasePath();

    /**
     * Whether key encryption is used when backing up to remote backup locations.
     */
    boolean useKeyEncryptionOnRemoteBackup();

    String getBackupFolderName();
}
