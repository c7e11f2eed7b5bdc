/*
 * Restores which home launcher is the default, from a single buffered entry. restoreItem rejects
 * other entry types, skips empty entries and reads the "default_home_launcher" string property.
 * When that value names one of two known packages, it binds synchronously to ISystemService and
 * makes that launcher the default if it is not already. Other values, and any failure while
 * reading or calling the service, leave the setting unchanged.
 */
package com.belvirix.backup.provider.restore;

import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.google.inject.Inject;
import com.belvirix.android.SynchronousServiceConnectionHelper;
import com.belvirix.backup.imagefile.BufferedContainer;
import com.belvirix.backup.imagefile.EntryHeader;
import com.belvirix.backup.imagefile.EntryType;
import com.belvirix.backup.imagefile.ImageEntryHeader;
import com.belvirix.backup.imagefile.ImageFileFormatException;
import com.belvirix.backup.imagefile.storage.IImageReader;
import com.belvirix.backup.index.Category;
import com.belvirix.backup.index.Index;
import com.belvirix.backup.provider.ProviderContext;
import com.belvirix.system.backup.ISystemService;

import java.util.logging.Logger;

public class DefaultHomeLauncherRestoreProvider extends RestoreProviderBase {
    private static final Logger logger = Logger.getLogger(DefaultHomeLauncherRestoreProvider.class.getSimpleName());
    public static final EntryType ENTRY_ID = EntryType.DefaultHomeLauncher;
    /**
     * Needed to bind the system service during restoreItem.
     */
    private final Context context;

    @Inject
    public DefaultHomeLauncherRestoreProvider(Context context) {
        super(Category.Home, ENTRY_ID);
        this.context = context;
    }

    @Override
    public boolean isSupported(Index index,
            ImageEntryHeader imageEntryHeader) {
        // default home launcher setting is always supported
        return true;
    }

    /**
     * Nothing is cleared ahead of time; the setting changes only per item.
     */
    @Override
    public void preRestore(ProviderContext providerContext) {
    }

    @Override
    public void restoreItem(EntryHeader header, IImageReader imageReader)
            throws Exception {
        if (header.getEntryType() != ENTRY_ID.getValue()) {
            logger.severe("EntryType " + header.getEntryType() + " is not default home launcher");
            throw new ImageFileFormatException("EntryType does not match");
        }

        // A zero-size entry has no property to read, so it is logged and ignored.
        if (header.getEntrySize() == 0) {
            logger.finest("Nothing to Restore abort.");
        } else {
            try {
                BufferedContainer entryContainer = BufferedContainer.createForRead(header);
                entryContainer.read(imageReader);
                String defaultHomeLauncher = entryContainer
                        .getProperty("default_home_launcher").getStringValue();
                // An empty or null value means no launcher was saved, so no service connection is
                // made.
                if (!TextUtils.isEmpty(defaultHomeLauncher)) {
                    SynchronousServiceConnectionHelper connectionHelper = new SynchronousServiceConnectionHelper();
                    IBinder binder = connectionHelper.connectSynchronous(context, new Intent(ISystemService.class.getName()));
                    ISystemService systemService = ISystemService.Stub.asInterface(binder);
                    // Each branch checks the current state first, so a launcher that is already
                    // the default is left alone. A value matching neither package does nothing.
                    if (defaultHomeLauncher.equals("com.lge.launcher2")
                            && !systemService.isLGLauncherDefaultHomeLauncher()) {
                        systemService.setLGLauncherDefaultHomeLauncher();
                    } else if (defaultHomeLauncher.equals("com.lge.easyui")
                            && !systemService.isEasyUIDefaultHomeLauncher()) {
                        systemService.setEasyUIDefaultHomeLauncher();
                    }
                }
            } catch (Exception e) {
                // Errors are printed and swallowed, so a failed launcher restore does not fail the
                // caller.
                e.printStackTrace();
            }
        }
    }
}
