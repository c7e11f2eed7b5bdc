/*
 * Backs up a single system file by reading it through a bound ISystemService rather than from
 * disk. buildIndex always counts the header entry. Unless the device is older than Jelly Bean and
 * the file is missing, it binds the service and counts the file entry only if the connection
 * helper reports support. backup reads through the service that buildIndex stored, and postBackup
 * unbinds it. buildIndex must therefore run before backup, and postBackup releases what buildIndex
 * acquired.
 */
package com.belvirix.backup.provider.backup;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import com.google.inject.Inject;
import com.belvirix.android.SynchronousServiceConnectionHelper;
import com.belvirix.android.os.Versions;
import com.belvirix.backup.imagefile.EntryType;
import com.belvirix.backup.imagefile.FileContainerBackup;
import com.belvirix.backup.imagefile.FileContainerSourceSystemFile;
import com.belvirix.backup.imagefile.IFileContainerSource;
import com.belvirix.backup.imagefile.storage.IImageWriter;
import com.belvirix.backup.index.Category;
import com.belvirix.backup.index.Index;
import com.belvirix.system.backup.ISystemService;

import java.io.File;
import java.util.logging.Logger;

public abstract class SystemFileBackupProviderBase extends BackupProviderBase {

	private static Logger logger = Logger.getLogger(SystemFileBackupProviderBase.class.getName());
	private final File systemFilePath;
	private final Context context;
	private final EntryType fileEntryType;

	/**
	 * Both are null until buildIndex binds the service and are reset to null by postBackup.
	 */
	private SynchronousServiceConnectionHelper connectionHelper;
	private ISystemService systemService;

	@Inject
	public SystemFileBackupProviderBase(Category category, EntryType entryType, EntryType fileEntryType, Context context, File systemFilePath) {
		super(category, entryType);

		this.fileEntryType = fileEntryType;
		this.context = context;
		this.systemFilePath = systemFilePath;

		this.connectionHelper = null;
		this.systemService = null;
	}


	@Override
	public void buildIndex(Index index) throws Exception {
		
        boolean isIndexed = false;
		
        // The header item is counted before any check, so it stays counted even on the early
        // pre-Jelly Bean path.
        index.updateCategoryEntryItem(getCategory(), getEntryType(), 1);
		
		// From Jelly Bean on, the file-existence check is skipped and the service is always asked.
		if (Versions.isBeforeRelease(Build.VERSION_CODES.JELLY_BEAN) && !systemFilePath.exists()) {
            logger.finest("Can't find file: "+systemFilePath+" in SystemFileBackupProviderBase, not indexing");
        } else {
            connectionHelper = new SynchronousServiceConnectionHelper();

            // The intent action is the fully qualified name of the service interface.
            IBinder serviceBinder = connectionHelper.connectSynchronous(context, new Intent(ISystemService.class.getName()));
            systemService = ISystemService.Stub.asInterface(serviceBinder);

            if(connectionHelper.isSupported()) {
                logger.finest("Adding index entry for "+getCategory()+"/"+getEntryType());
                logger.finest("System Service will try File Path: "+systemFilePath);
                isIndexed = true;
                index.updateCategoryEntryItem(getCategory(), fileEntryType, 1);
            }

            // When the connection is not supported, the header entry counted above is marked
            // unsupported.
            if(!isIndexed) {
                index.setCategoryEntryItemUnsupported(getCategory(), getEntryType());
            }
        }
	}

	@Override
	public void backup(IImageWriter imageFileWriter, Index index) throws Exception {
		super.backup(imageFileWriter, index);
		
        // Backup proceeds whenever a service reference was stored by buildIndex; otherwise nothing
        // is written.
        if(systemService != null) {
            IFileContainerSource containerSource = new FileContainerSourceSystemFile(systemService, systemFilePath);

            // An empty or zero-length source is closed here without writing an entry. Otherwise
            // the source is handed to FileContainerBackup.
            if(containerSource.getLength() > 0) {
                FileContainerBackup f = new FileContainerBackup(containerSource, getCategory(), fileEntryType);
                f.backup(imageFileWriter);
            } else {
                containerSource.close();
            }
        }
	}

    @Override
    public void postBackup() {
        super.postBackup();

        // The null check makes this a no-op when buildIndex never bound the service, and on a
        // repeat call.
        if(connectionHelper != null) {
            connectionHelper.disconnect(context);

            systemService = null;
            connectionHelper = null;
        }
    }
}
