/*
 * Binds the LauncherFavoritesLegacy entry type to the shared launcher favorites base. It files the
 * entry under SystemSettings, while LauncherFavoritesRestoreProvider uses Home; otherwise both
 * pass the same arguments.
 */
package com.belvirix.backup.provider.restore;

import android.content.Context;

import com.google.inject.Inject;
import com.belvirix.android.content.IContentResolver;
import com.belvirix.backup.content.IContentUriMap;
import com.belvirix.backup.engine.reboot.RebootManager;
import com.belvirix.backup.imagefile.EntryType;
import com.belvirix.backup.index.Category;
import com.belvirix.backup.mapping.LauncherMappings;

public class LauncherFavoritesLegacyRestoreProvider
    extends LauncherFavoritesRestoreProviderBase {

    public static final EntryType ENTRY_ID =
            EntryType.LauncherFavoritesLegacy;

    /**
     * Guice uses this constructor, which always passes true for restoreAfterReboot.
     */
    @Inject
    public LauncherFavoritesLegacyRestoreProvider(Context context,
            IContentResolver contentResolver, IContentUriMap uriMap,
            RebootManager rebootDataManager,
            LauncherMappings launcherMappings) {
        super(context, Category.SystemSettings, ENTRY_ID, contentResolver,
                uriMap, rebootDataManager, launcherMappings, true);
    }

    /**
     * Same as the injected constructor, except that the caller chooses restoreAfterReboot, which
     * is only passed on to the base.
     */
    public LauncherFavoritesLegacyRestoreProvider(Context context,
            IContentResolver contentResolver, IContentUriMap uriMap,
            RebootManager rebootDataManager,
            LauncherMappings launcherMappings, boolean restoreAfterReboot) {
        super(context, Category.SystemSettings, ENTRY_ID, contentResolver,
                uriMap, rebootDataManager, launcherMappings, restoreAfterReboot);
    }
    
}
