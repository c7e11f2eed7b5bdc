package com.belvirix.backup.provider.backup;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.belvirix.android.os.PackageInformation;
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
import java.net.ProtocolException;
import java.util.List;
import java.util.logging.Logger;

/**
 * Base for providers that back up a list of packages through spritebud. It writes one placeholder
 * entry plus one data entry per package.
 */
public abstract class PackageListBackupProviderBase extends BackupProviderBase {
    protected final Context context;
    private final Logger logger;
    protected final EntryType dataEntryType;

    public PackageListBackupProviderBase(Context context, Category category, EntryType placeHolderEntryType, EntryType dataEntryType, Logger logger) {
        super(category, placeHolderEntryType);
        this.context = context;
        this.dataEntryType = dataEntryType;
        this.logger = logger;
    }

    @Override
    public int getPriority() {
        return 500;
    }

    @Override
    public void buildIndex(Index index) throws Exception {
        SpriteBuDaemon daemon = new SpriteBuDaemon(context);
        try {
            // Both the placeholder and data entry types are marked unsupported, so neither is
            // counted.
            if (!daemon.isRunning()) {
                logger.warning("spritebud is not running, excluding from index");
                index.setCategoryEntryItemUnsupported(getCategory(), getEntryType());
                index.setCategoryEntryItemUnsupported(this.getCategory(), this.dataEntryType);
                return;
            }
        } catch (ProtocolException pe) {
            //Something is wrong like we're looking at some old version of Spritebud
            index.setCategoryEntryItemUnsupported(getCategory(), getEntryType());
            index.setCategoryEntryItemUnsupported(this.getCategory(), this.dataEntryType);
            throw new IllegalStateException("Wrong version of spritebud installed", pe);
        }

        // The placeholder is counted once whenever the daemon runs, even when the package list is
        // empty.
        index.updateCategoryEntryItem(getCategory(), getEntryType(), 1);

        // The count includes every listed package, including ones backup() later skips as not
        // installed. backup() calls getPackageList() again, so the count only matches if the list
        // is the same on both calls.
        if (getPackageList().size() > 0) {
            index.updateCategoryEntryItem(getCategory(), dataEntryType, getPackageList().size());
        }
    }

    @Override
    public void backup(IImageWriter imageFileWriter, Index index) throws Exception {
        super.backup(imageFileWriter, index);

        if (getPackageList() != null) {
            // One daemon is reused for all packages. Its backup file is checked after each
            // package, and a missing file stops the whole backup.
            SpriteBuDaemon daemon = new SpriteBuDaemon(context);
            for (com.belvirix.backup.appsettings.Package pkg : getPackageList()) {
                if (shouldPackagePackage(pkg))
                {
                    logger.finest("{spritebud} About to backup package " + pkg.getPackageName() + " with spritebud");
                    daemon.backup(pkg);
                    if (!daemon.getBackupFile().exists()) {
                        throw new IOException("spritebud failed to create package backup file " + daemon.getBackupFile());
                    }
                    PackageInfo packageInfo = pkg.getPackageInfo(context);

                    FileContainerBackup fileContainer = new FileContainerBackup(new FileContainerSourceAppSettings(daemon.getBackupFile().getPath(), packageInfo.packageName, packageInfo.versionName, packageInfo.versionCode), getCategory(), dataEntryType);
                    fileContainer.backup(imageFileWriter);

                    EventAggregator.getInstance().getObservers(ItemCompleteEvent.class).publish(new ItemCompleteEventArgs(getCategory()));
                }
                else
                {
                    logger.finest("{spritebud} Skipping package " + pkg.getPackageName() + " not installed");
                }
            }
        }
    }

    protected abstract List<com.belvirix.backup.appsettings.Package> getPackageList();

    /**
     * A package qualifies only when it is installed. If it declares a custom data directory, that
     * directory must also exist.
     */
    private boolean shouldPackagePackage(com.belvirix.backup.appsettings.Package pkg ) {
        boolean shouldPackagePackage = true;
        if (pkg.hasCustomDataDir()) {
            File dataDir = new File(pkg.getCustomDataDir());
            boolean customDataDirExists = dataDir.exists();
            logger.finest("Custom Data Dir " + pkg.getCustomDataDir() + " exists: " + customDataDirExists);
            shouldPackagePackage = customDataDirExists;
        }
        shouldPackagePackage = shouldPackagePackage && PackageInformation.isPackageInstalled(context, pkg.getPackageName());
        return shouldPackagePackage;
    }
}
