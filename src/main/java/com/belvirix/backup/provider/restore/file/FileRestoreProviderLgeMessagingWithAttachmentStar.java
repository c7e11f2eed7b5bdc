/*
 * Restores LGE messaging data with attachments as app settings under Sms, then passes the
 * extracted file to spritebud as one package's data. makeFileContainerRestore controls how
 * super.restoreItem writes the entry into appSettingsDest. restoreItem then reads the file name
 * and package name back from that same destination. Support depends only on whether the LGE
 * messaging Sms provider is supported through the content resolver.
 */
package com.belvirix.backup.provider.restore.file;

import android.content.Context;

import com.google.inject.Inject;
import com.belvirix.android.content.IContentResolver;
import com.belvirix.android.content.LgeMessagingStar;
import com.belvirix.backup.appsettings.Package;
import com.belvirix.backup.appsettings.SpriteBuDaemon;
import com.belvirix.backup.imagefile.EntryHeader;
import com.belvirix.backup.imagefile.EntryType;
import com.belvirix.backup.imagefile.FileContainerDestinationAppSettings;
import com.belvirix.backup.imagefile.FileContainerRestore;
import com.belvirix.backup.imagefile.FileContainerRestoreAppSettings;
import com.belvirix.backup.imagefile.IFileContainerDestination;
import com.belvirix.backup.imagefile.ImageEntryHeader;
import com.belvirix.backup.imagefile.storage.IImageReader;
import com.belvirix.backup.index.Category;
import com.belvirix.backup.index.Index;
import com.belvirix.backup.pm.ApkInstallManager;

import java.io.File;
import java.util.logging.Logger;

public class FileRestoreProviderLgeMessagingWithAttachmentStar extends FileRestoreProvider {

	private static Logger logger = Logger
			.getLogger(FileRestoreProviderLgeMessagingWithAttachmentStar.class
					.getName());
	public static final EntryType ENTRY_ID = EntryType.LgeMessagingWithAttachmentStar;
	
	private final Context context;
	/**
	 * Kept as its concrete type so restoreItem can read the extracted file and package name that
	 * the restore container writes into it.
	 */
	private FileContainerDestinationAppSettings appSettingsDest;
	private IContentResolver contentResolver;
	private final ApkInstallManager apkInstallWatcher;

	@Inject
	public FileRestoreProviderLgeMessagingWithAttachmentStar(Context context,
			FileContainerDestinationAppSettings fileContainerDestination,
			IContentResolver contentResolver,
			ApkInstallManager apkInstallManager) {
		super(fileContainerDestination, Category.Sms, ENTRY_ID);
		this.context = context;
		this.appSettingsDest = fileContainerDestination;
		this.contentResolver = contentResolver;
		this.apkInstallWatcher = apkInstallManager;
	}

	@Override
	protected FileContainerRestore makeFileContainerRestore(
			IFileContainerDestination fileContainerDestination) {
		// The null filter means this restore does not go through an AppSettingsFilter, unlike the
		// spritebud package base.
		return new FileContainerRestoreAppSettings(context, appSettingsDest,
				null, apkInstallWatcher);
	}

	@Override
	public void restoreItem(EntryHeader entryHeader, IImageReader imageReader)
			throws Exception {
		// An entry with size 0 is skipped entirely, so neither the file write nor spritebud is
		// invoked.
		if (entryHeader.getEntrySize() != 0) {
			super.restoreItem(entryHeader, imageReader);
			// The file exists only if super.restoreItem wrote it. It is handed to spritebud as the
			// package's data, then deleted, even if the spritebud restore throws.
			File file = new File(appSettingsDest.getFileName());
			if (file.exists()) {
				SpriteBuDaemon spriteBu = new SpriteBuDaemon(context);
				// The Package is built from the package name alone, with no addFile entries,
				// unlike the MessagePackage provider.
				Package packageData = new Package(
						appSettingsDest.getPackageName());
				try {
					spriteBu.restore(packageData, new File(appSettingsDest.getFileName()));
				} finally {
					file.delete();
				}
			}else{
				logger.info("restoreItem() did not restore file skipping spritebu restore");
			}
		} else {
			logger.info("Entry size is 0, do not restore");
		}
	}

	@Override
	public boolean isSupported(Index index, ImageEntryHeader imageEntryHeader) {
		// Does not check whether spritebud is running. Only the LGE messaging provider's support
		// decides.
		return LgeMessagingStar.Sms.isSupported(contentResolver);
	}

}
