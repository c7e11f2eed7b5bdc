/*
 * Binds the LauncherFavoritesNew entry type to the shared launcher favorites base under the Home
 * category. Only the category and entry type differ from the legacy provider.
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

public class LauncherFavoritesRestoreProvider
    extends LauncherFavoritesRestoreProviderBase {

    public static final EntryType ENTRY_ID =
            EntryType.LauncherFavoritesNew;

    /**
     * Guice uses this constructor, which fixes restoreAfterReboot to true.
     */
    @Inject
    public LauncherFavoritesRestoreProvider(Context context,
            IContentResolver contentResolver, IContentUriMap uriMap,
            RebootManager rebootDataManager,
            LauncherMappings launcherMappings) {
        super(context, Category.Home, ENTRY_ID, contentResolver, uriMap,
                rebootDataManager, launcherMappings, true);
    }

    /**
     * Takes restoreAfterReboot from the caller and otherwise passes the same arguments to the
     * base.
     */
    public LauncherFavoritesRestoreProvider(Context context,
            IContentResolver contentResolver, IContentUriMap uriMap,
            RebootManager rebootDataManager,
            LauncherMappings launcherMappings, boolean restoreAfterReboot) {
        super(context, Category.Home, ENTRY_ID, contentResolver, uriMap,
                rebootDataManager, launcherMappings, restoreAfterReboot);
    }

}
