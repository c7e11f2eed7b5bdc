/*
 * Backup location rooted at the path server's device data directory. It uses a folder literally
 * named ".sbf", always creates its directories at construction and is writable; whether it is
 * configured comes from its own config source.
 */
package com.belvirix.backup.location.filesystem;

import android.content.Context;

import com.google.inject.Inject;
import com.belvirix.android.configuration.ConfigSource;
import com.belvirix.android.io.IPathServer;
import com.belvirix.backup.location.OperationLocationException;
import com.belvirix.backup.location.OperationLocationType;

import java.io.File;

public class OperationLocationFilesystemDevice extends OperationLocationFilesystem {

    private FilesystemLocationConfig configSource;

    @Inject
    public OperationLocationFilesystemDevice(Context context, IPathServer pathServer) {
        super(context, OperationLocationType.FilesystemDevice, pathServer, true, ".sbf", false);

        this.configSource = new FilesystemLocationConfig(context, "filesystem-device");
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public boolean isConfigured() {
        return this.configSource.isConfigured();
    }

    @Override
    public ConfigSource getConfigSource() {
        return this.configSource.getConfigSource();
    }
    
	/**
	 * Full when the data directory is not a directory, or when free space is under 15 * 1024 *
	 * 1024 = 15,728,640 bytes. A failure to read free space counts as not full.
	 */
	@Override
	public boolean isFull(Context context) {
	    boolean full = false;
	    
	    if (this.pathServer.getDeviceDataDirectory(context).isDirectory()) {
	        try {
                if (getFreeSpace(context) < 15 * 1024 * 1024) {
                    full =  true;
                }
            }
            catch (OperationLocationException exception) {
                full =  false;
            }
	    }
	    else {
	        full =  true;
	    }
	    
	    return full;
    }

    @Override
    File getBasePathName() {
        return this.pathServer.getDeviceDataDirectory(this.context);
    }
}
