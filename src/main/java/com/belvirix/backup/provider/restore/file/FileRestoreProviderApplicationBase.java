/*
 * Restores application packages by writing entries through a FileContainerDestinationPackage. That
 * destination is built from the content resolver, the context and the same ApkInstallManager this
 * class keeps. isSupported depends only on whether the app holds INSTALL_PACKAGES. preRestore
 * resets the shared install manager and registers a handler that removes temporary APK files as
 * installs complete. restoreItem rejects entries below version 2 and otherwise hands off to the
 * parent's type check and container restore.
 */
package com.belvirix.backup.provider.restore.file;

import android.Manifest;
import android.content.Context;
import android.util.Log;

import com.belvirix.android.content.IContentResolver;
import com.belvirix.android.os.PackageInformation;
import com.belvirix.backup.imagefile.EntryHeader;
import com.belvirix.backup.imagefile.EntryType;
import com.belvirix.backup.imagefile.FileContainerDestinationPackage;
import com.belvirix.backup.imagefile.ImageEntryHeader;
import com.belvirix.backup.imagefile.ImageFileFormatException;
import com.belvirix.backup.imagefile.storage.IImageReader;
import com.belvirix.backup.index.Category;
import com.belvirix.backup.index.Index;
import com.belvirix.backup.pm.ApkInfo;
import com.belvirix.backup.pm.ApkInstallManager;
import com.belvirix.backup.pm.InstallCompleteHandler;
import com.belvirix.backup.provider.ProviderContext;

import java.util.logging.Logger;

public class FileRestoreProviderApplicationBase extends FileRestoreProvider {
	private final static Logger logger = Logger.getLogger(FileRestoreProviderApplicationBase.class.getName());
	
	private final Context context;
	/**
	 * The same instance is given to the package destination in the constructor, so resetting or
	 * registering a handler on it also affects that destination.
	 */
	private final ApkInstallManager watcher;

	public FileRestoreProviderApplicationBase(Context context,
                                              IContentResolver contentResolver,
                                              Category category, 
                                              EntryType entryType,
                                              ApkInstallManager watcher) {
		super(new FileContainerDestinationPackage(contentResolver, context, watcher), category, entryType);
		
		this.context = context;
		this.watcher = watcher;
	}

	@Override
	public boolean isSupported(Index index, ImageEntryHeader imageEntryHeader) {
		// Only this permission decides the result; the index and the header are not examined.
		if(!PackageInformation.hasPermission(this.context, Manifest.permission.INSTALL_PACKAGES)) {
			return false;
		}
		
		return true;
	}
	
	@Override
	public void preRestore(ProviderContext provider) {
		super.preRestore(provider);
		
		// The reset happens before registration, so the handler added below is attached to the
		// state produced by this reset.
		this.watcher.reset(this.context);
		this.watcher.registerHandler(new InstallCompleteHandler() {
			
			// Called once for each install the manager reports as complete. The warning branch
			// also runs when the APK file no longer exists, and it is logged under the
			// FileRestoreProviderApplicationDownloaded tag.
			@Override
			public void onInstallComplete(ApkInfo apkInfo)
			{
				// Remove the temporary APK unless the install result is -99999
				if(apkInfo.getInstallResult() != -99999 &&
						apkInfo.getApkFile().exists()) {
					apkInfo.getApkFile().delete();
				}
				else {
					Log.w(
							FileRestoreProviderApplicationDownloaded.class.getSimpleName(),
							"Cannot remove temp APK file " + apkInfo.getApkFile());
				}
			}
		});
	}

	@Override
	public void restoreItem(EntryHeader entryHeader, IImageReader imageReader) throws Exception {
		// Entry versions 0 and 1 throw here; version 2 and above reach the parent's entry-type
		// check.
		if(entryHeader.getEntryVersion() < 2) {
			logger.severe("Version 1 of package restore file entries (without IMEI) are not supported");
			throw new ImageFileFormatException("Version 1 of package restore file entries (without IMEI) are not supported");			
		}
		
		super.restoreItem(entryHeader, imageReader);
	}
}
