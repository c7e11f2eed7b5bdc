/*
 * Backup location rooted at the path server's SD card directory. The injected constructor creates
 * directories only if a card is present at construction, takes the folder name from the engine
 * config and is writable. The second constructor lets the caller choose all three. Availability
 * and fullness are checked only when the path server reports a card.
 */
package com.belvirix.backup.location.filesystem;

import android.content.Context;

import com.google.inject.Inject;
import com.belvirix.android.configuration.ConfigSource;
import com.belvirix.android.io.IPathServer;
import com.belvirix.backup.engine.config.EngineConfig;
import com.belvirix.backup.location.OperationLocationException;
import com.belvirix.backup.location.OperationLocationType;

import java.io.File;
import java.util.logging.Logger;

public class OperationLocationFilesystemSdCard extends OperationLocationFilesystem {
	private static final Logger logger = Logger.getLogger(OperationLocationFilesystemSdCard.class.getName());
    private FilesystemLocationConfig configSource;

    @Inject
	public OperationLocationFilesystemSdCard(Context context, IPathServer pathServer, EngineConfig engineConfig) {
		this(context, pathServer, pathServer.isSdCardAvailable(context), engineConfig
				.getBackupFolderName(), false);
	}

	/**
	 * Lets the caller choose the folder name, whether directories are created now and whether the
	 * location is read-only. The config source key is the same for both constructors.
	 */
	public OperationLocationFilesystemSdCard(Context context, IPathServer pathServer, boolean createDirectories, String backupFolderName, boolean readOnly) {
        super(context, OperationLocationType.FilesystemSdCard, pathServer, createDirectories, backupFolderName, readOnly);

        this.configSource = new FilesystemLocationConfig(context, "filesystem-sdcard");
    }

    @Override
	public boolean isEnabled() {
		return true;
	}
	
	/**
	 * Without a card the StatFs probe is never attempted and the location is unavailable.
	 */
	@Override
	public boolean isAvailable(Context context) {
	    boolean available = false;
	    if (pathServer.isSdCardAvailable(context)) {
	        available = super.isAvailable(context);
	    }
	    
	    return available;
    }

	/**
	 * Full only when a card is present and fewer than 1000 bytes are free. Having no card, or
	 * failing to read free space, reports not full.
	 */
	@Override
	public boolean isFull(Context context) {
	    boolean full = false;
	    
	    if (pathServer.isSdCardAvailable(context)) {
            try {
                if (getFreeSpace(context) < (1000L)) {
                    full = true;
                }
            }
            catch (OperationLocationException e) {
                full = false;
            }
	    }

	    return full;
	}

    @Override
    public boolean isConfigured() {
        return this.configSource.isConfigured();
    }

    @Override
    public ConfigSource getConfigSource() {
        return this.configSource.getConfigSource();
    }

    @Override
    File getBasePathName() {
        return pathServer.getSdCardDirectory(context);
    }
}
