/*
 * Backup location rooted at the path server's internal storage directory, with its folder name
 * taken from the engine config. Directories are created only if internal storage was available at
 * construction. Availability and fullness checks first ask the path server whether internal
 * storage is present.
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

public class OperationLocationFilesystemInternalStorage extends OperationLocationFilesystem {

	private FilesystemLocationConfig configSource;

    @Inject
	public OperationLocationFilesystemInternalStorage(Context context, IPathServer pathServer, EngineConfig engineConfig) {
		super(context, OperationLocationType.FilesystemInternalStorage, pathServer,
				pathServer.isInternalStorageAvailable(context), engineConfig.getBackupFolderName(), false);

        this.configSource = new FilesystemLocationConfig(context, "filesystem-interal");
    }

	@Override
	public boolean isEnabled() {
		return true;
	}
	
	/**
	 * The StatFs probe in the superclass runs only when the path server reports internal storage
	 * present; otherwise the location is unavailable.
	 */
	@Override
	public boolean isAvailable(Context context) {
	    boolean available = false;

	    if (pathServer.isInternalStorageAvailable(context)) {
	        available = super.isAvailable(context);
	    }

	    return available;
    }
	
	/**
	 * Full only when storage is present and fewer than 1000 bytes are free. Missing storage, or a
	 * failure to read free space, reports not full, so callers should check isAvailable
	 * separately.
	 */
	@Override
	public boolean isFull(Context context) {
	    boolean full = false;

	    if (pathServer.isInternalStorageAvailable(context)) {
	        try {
                if (getFreeSpace(context) < (1000L)) {
	                full = true;
                }
            }
            catch (OperationLocationException exception) {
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
        return pathServer.getInternalStorageDirectory(context);
    }
}
