package com.belvirix.backup.provider.backup;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Environment;

import com.google.inject.Inject;
import com.belvirix.android.content.IContentResolver;
import com.belvirix.backup.appsettings.SpriteBuDaemon;
import com.belvirix.backup.engine.ItemCompleteEvent;
import com.belvirix.backup.engine.ItemCompleteEventArgs;
import com.belvirix.backup.imagefile.EntryType;
import com.belvirix.backup.imagefile.FileContainerBackup;
import com.belvirix.backup.imagefile.FileContainerSourceAppSettings;
import com.belvirix.backup.imagefile.storage.IImageWriter;
import com.belvirix.backup.index.Category;
import com.belvirix.backup.index.Index;
import com.belvirix.events.EventAggregator;

import java.io.File;
import java.io.IOException;
import java.util.logging.Logger;

/**
 * Backs up the data of a single messaging package through the spritebud daemon, writing it as one
 * app-settings file container in the Sms category.
 */
public class MessagePackageBackupProvider extends BackupProviderBase {
	private static Logger logger = Logger.getLogger(MessagePackageBackupProvider.class.getName());
	public static final EntryType ENTRY_ID = EntryType.MessagePackage;
	
	private static final String MESSAGE_CMAIL_PACKAGE_NAME = "com.kddi.android.cmail";
	private static final String MESSAGE_NORMAL_PACKAGE_NAME = "com.android.providers.telephony";
	private String MESSAGE_PACKAGE_NAME;
	
	private final Context context;
	private com.belvirix.backup.appsettings.Package pkg;
	
	@Inject
	public MessagePackageBackupProvider(Context context,  IContentResolver contentResolver) {
		super(Category.Sms, ENTRY_ID);
		this.context = context;
	}
	
	@Override
	public void buildIndex(Index index) throws Exception {
		SpriteBuDaemon daemon = new SpriteBuDaemon(context);
		if (!daemon.isRunning()) {
			logger.warning("spritebud is not running, excluding from index");
            index.setCategoryEntryItemUnsupported(getCategory(), ENTRY_ID);			
		} else {
			// The cmail package is checked first. When its data directory exists it is used
			// instead of the telephony provider package.
			File cmailDataDir = new File (new File(Environment.getDataDirectory(), "data"), MESSAGE_CMAIL_PACKAGE_NAME);
			if (cmailDataDir.exists()) {
				MESSAGE_PACKAGE_NAME = MESSAGE_CMAIL_PACKAGE_NAME;
			} else {
				MESSAGE_PACKAGE_NAME = MESSAGE_NORMAL_PACKAGE_NAME;
			}
	        File dataDir = new File(new File(Environment.getDataDirectory(), "data"), MESSAGE_PACKAGE_NAME );
			// pkg is set only when the chosen package has a data directory. Otherwise nothing is
			// counted in the index and backup() writes nothing.
			if (dataDir.exists() ) {
				pkg = new com.belvirix.backup.appsettings.Package(MESSAGE_PACKAGE_NAME);
				index.updateCategoryEntryItem(getCategory(), ENTRY_ID, 1);
			} else {
				logger.info("{spritebud} Excluding package " + MESSAGE_PACKAGE_NAME + " missing data dir [" + dataDir + "]");
			}
		}
	}
	
	@Override
	public int getPriority() {
		return BACKUP_PROVIDER_MESSAGE_PACKAGE_PRI;
	}
	
	@Override
	public void backup(IImageWriter imageFileWriter, Index index) throws Exception {
		// pkg is assigned only in buildIndex, so buildIndex must run before backup for anything to
		// be written.
		if (pkg != null) {
			super.backup(imageFileWriter, index);

			SpriteBuDaemon daemon = new SpriteBuDaemon(context);
			logger.finest("{spritebud} About to backup package " + pkg.getPackageName() + " with spritebu");
			daemon.backup(pkg);
			// If the daemon produces no backup file, the backup fails with an IOException instead
			// of writing an empty container.
			if (!daemon.getBackupFile().exists()) {
				throw new IOException("spritebud failed to create package backup file " + daemon.getBackupFile());
			}
	
			PackageInfo packageInfo = pkg.getPackageInfo(context);
			FileContainerBackup fileContainer = new FileContainerBackup(new FileContainerSourceAppSettings(daemon.getBackupFile().getPath(), packageInfo.packageName, packageInfo.versionName, packageInfo.versionCode), getCategory(), ENTRY_ID);
			fileContainer.backup(imageFileWriter);
			
			EventAggregator.getInstance().getObservers(ItemCompleteEvent.class).publish(new ItemCompleteEventArgs(getCategory()));
		}
	}
}
