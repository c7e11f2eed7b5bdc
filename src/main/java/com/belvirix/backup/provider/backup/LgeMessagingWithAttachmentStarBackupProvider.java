/*
 * Backs up the LG messaging app's private data directory as an app-settings file container, using
 * the SpriteBuDaemon helper to produce a backup file. buildIndex checks three things in order:
 * STAR SMS support, a running daemon, and an existing data directory. Only when all pass does it
 * set pkg and index one item. backup does nothing while pkg is null, so buildIndex must run first
 * on the same instance. Otherwise backup runs the daemon backup, checks that the file exists,
 * wraps it with the package's name and version, writes it to the image and publishes an
 * item-complete event for the category.
 */
package com.belvirix.backup.provider.backup;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Environment;

import com.google.inject.Inject;
import com.belvirix.android.content.IContentResolver;
import com.belvirix.android.content.LgeMessagingStar;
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

public class LgeMessagingWithAttachmentStarBackupProvider extends BackupProviderBase
{
    private static final String LGMessagePackageName = "com.btb.ums";

    private static Logger logger = Logger.getLogger(LgeMessagingWithAttachmentStarBackupProvider.class.getName());

    public static final EntryType ENTRY_ID = EntryType.LgeMessagingWithAttachmentStar;

    private final Context context;

    private IContentResolver contentResolver;

    /**
     * Set only in buildIndex once every check passes; backup uses it as its go-ahead.
     */
    private com.belvirix.backup.appsettings.Package pkg;

    @Inject
    public LgeMessagingWithAttachmentStarBackupProvider(Context context, IContentResolver contentResolver)
    {
        super(Category.Sms, ENTRY_ID);

        this.context = context;
        this.contentResolver = contentResolver;
    }

    @Override
    public void buildIndex(Index index) throws Exception
    {
        if (!LgeMessagingStar.Sms.isSupported(contentResolver))
        {
            logger.warning("LgeMessagingStar is not supported, excluding LgeMessagingWithAttachmentStarBackupProvider from index");
            index.setCategoryEntryItemUnsupported(getCategory(), ENTRY_ID);
        }
        else
        {
            // The first two failed checks mark the entry unsupported, which keeps it out of the
            // backup.
            SpriteBuDaemon spriteBuDaemon = new SpriteBuDaemon(context);
            // Only add us to the index if the sprite backup daemon is running.
            if (!spriteBuDaemon.isRunning())
            {
                logger.warning("spritebud is not running, excluding from index");
                index.setCategoryEntryItemUnsupported(getCategory(), ENTRY_ID);
            }
            else
            {
                // Built from Environment.getDataDirectory(), then data, then the package name, for
                // example /data/data/com.btb.ums on a typical device.
                File dataDir = new File(new File(Environment.getDataDirectory(), "data"), LGMessagePackageName);

                if (dataDir.exists())
                {
                    pkg = new com.belvirix.backup.appsettings.Package(LGMessagePackageName);

                    index.updateCategoryEntryItem(getCategory(), ENTRY_ID, 1);
                }
                else
                {
                    // A missing data directory neither indexes the entry nor marks it unsupported.
                    logger.info("{spritebud} Excluding package " + LGMessagePackageName + " missing data dir [" + dataDir + "]");
                }
            }
        }
    }

    @Override
    public void backup(IImageWriter imageFileWriter, Index index) throws Exception
    {
        // pkg is only set when the package was indexed.
        if (pkg != null)
        {
            // The base class backup runs before the daemon produces the package file.
            super.backup(imageFileWriter, index);

            // A fresh helper is created here, and getBackupFile is read from this instance after
            // backup(pkg) has run.
            SpriteBuDaemon spriteBuDaemon = new SpriteBuDaemon(context);

            logger.finest("{spritebud} About to backup package " + pkg.getPackageName() + " with spritebu");
            spriteBuDaemon.backup(pkg);

            // Make sure the backup file actually exists.
            if (!spriteBuDaemon.getBackupFile().exists())
            {
                // A missing file fails the provider with IOException instead of writing an empty
                // container.
                throw new IOException("spritebud failed to create package backup file " + spriteBuDaemon.getBackupFile());
            }

            // The version name and code come from the installed package at backup time and are
            // stored with the file path.
            PackageInfo packageInfo = pkg.getPackageInfo(context);

            FileContainerSourceAppSettings appSettingsData = new FileContainerSourceAppSettings(
                    spriteBuDaemon.getBackupFile().getPath(),
                    packageInfo.packageName,
                    packageInfo.versionName,
                    packageInfo.versionCode);

            FileContainerBackup fileContainer = new FileContainerBackup(appSettingsData, getCategory(), ENTRY_ID);

            fileContainer.backup(imageFileWriter);

            // One event per backup, which matches the count of 1 set in buildIndex.
            EventAggregator.getInstance().getObservers(ItemCompleteEvent.class).publish(new ItemCompleteEventArgs(getCategory()));
        }
    }
}
