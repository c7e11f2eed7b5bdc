/*
 * Restores the message package under Sms by extracting it as app settings and handing it to
 * spritebud together with a fixed list of telephony, cbs and locmgr database files. isSupported
 * allows this path only when the daemon is running and the backup came from the same model. For
 * entry headers of version 4 or higher, it also requires that the telephony provider version has
 * not changed. Otherwise the caller is left to some other provider. restoreItem follows the same
 * order as the other spritebud providers: write the file, restore it through spritebud, then
 * delete it.
 */
package com.belvirix.backup.provider.restore.file;

import android.content.Context;

import com.google.inject.Inject;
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
import com.belvirix.backup.provider.ProviderUtils;

import java.io.File;
import java.util.logging.Logger;

public class FileRestoreProviderMessagePackage extends FileRestoreProvider {

	private static Logger logger = Logger
			.getLogger(FileRestoreProviderMessagePackage.class.getName());

	public static final EntryType ENTRY_ID = EntryType.MessagePackage;
	public static final String MESSAGE_PACKAGE_DATA_RESTORED = "message_package_data_restored";

	private final Context context;
	private FileContainerDestinationAppSettings appSettingsDest;
	private final ApkInstallManager apkInstallWatcher;

	@Inject
	public FileRestoreProviderMessagePackage(Context context,
			FileContainerDestinationAppSettings fileContainerDestination,
			ApkInstallManager apkInstallManager) {
		super(fileContainerDestination, Category.Sms, ENTRY_ID);
		this.context = context;
		this.appSettingsDest = fileContainerDestination;
		this.apkInstallWatcher = apkInstallManager;
	}

	@Override
	public boolean isSupported(Index index, ImageEntryHeader entryHeader) {
		// check that spritebud is running
		SpriteBuDaemon spriteBuDaemon = new SpriteBuDaemon(context);
		try {
			// A false result from isRunning rejects the entry with a warning.
			if (spriteBuDaemon.isRunning() == false) {
				logger.warning("spritebud is not running, MessagePackage restore is not supported");
				return false;
			}
		} catch (Exception e) {
			// Any exception from the running check also counts as unsupported, but nothing is
			// logged.
			return false;
		}

		// make sure the backup was from the same phone and the sms provider
		// versions match
		if (ProviderUtils.isBackupFromSameModel(entryHeader) == false) {
			logger.info("Cross model restore, not using Message Package");
			return false;
		}

		// Headers below version 4 skip the telephony version comparison and are accepted once the
		// earlier checks pass.
		if (entryHeader.getVersion() >= 4) {
			if (telephonyProviderVersionNotChanged(entryHeader) == false) {
				return false;
			}
		}

		return true;
	}

	private boolean telephonyProviderVersionNotChanged(
			ImageEntryHeader entryHeader) {
		boolean supported;
		// Inverts ProviderUtils.isTelephonyProviderVersionChanged. For example, if the version has
		// changed, supported becomes false and a reason is logged.
		supported = (ProviderUtils.isTelephonyProviderVersionChanged(context,
				entryHeader) == false);
		if (supported == false) {
			logger.info("Telephony provider version changed, not using Message Package");
		}
		return supported;
	}

	@Override
	protected FileContainerRestore makeFileContainerRestore(
			IFileContainerDestination fileContainerDestination) {
		// Passes a null AppSettingsFilter, just like the LGE messaging provider.
		return new FileContainerRestoreAppSettings(context, appSettingsDest,
				null, apkInstallWatcher);
	}

	@Override
	public void restoreItem(EntryHeader entryHeader, IImageReader imageReader)
			throws Exception {
		if (entryHeader.getEntrySize() != 0) {
			super.restoreItem(entryHeader, imageReader);

			File file = new File(appSettingsDest.getFileName());
			if (file.exists()) {
				SpriteBuDaemon spriteBu = new SpriteBuDaemon(context);
				Package packageData = new Package(
						appSettingsDest.getPackageName());
				// Each database is listed with its -shm, -wal and -journal companions, so
				// spritebud receives the database together with its side files.
				packageData.addFile("databases/telephony.db");
				packageData.addFile("databases/telephony.db-shm");
				packageData.addFile("databases/telephony.db-wal");
				packageData.addFile("databases/telephony.db-journal");
				packageData.addFile("databases/cbs.db");
				packageData.addFile("databases/cbs.db-shm");
				packageData.addFile("databases/cbs.db-wal");
				packageData.addFile("databases/cbs.db-journal");

				packageData.addFile("databases/locmgr.db");
				packageData.addFile("databases/locmgr.db-shm");
				packageData.addFile("databases/locmgr.db-wal");
				packageData.addFile("databases/locmgr.db-journal");
				
				try {
					spriteBu.restore(packageData, new File(appSettingsDest.getFileName()));
				} finally {
					// The extracted file is removed whether or not the spritebud restore succeeds.
					file.delete();
				}
			}else{
				logger.info("restoreItem() did not restore file skipping spritebu restore");
			}
		} else {
			logger.info("Entry size is 0, do not restore");
		}
	}

}
