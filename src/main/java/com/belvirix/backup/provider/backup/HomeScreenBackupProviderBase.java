/*
 * Backs up the launcher favorites and, when the LG launcher's permissions are held, the LG scene
 * and workspace tables through the generic content provider base. The constructor picks one of two
 * definition arrays by checking both permissions and then turns off the placeholder, so only the
 * URI entries are counted and written. The favorites URI is looked up through
 * LauncherFavoritesUriResolver each time the base class indexes or backs up.
 */
package com.belvirix.backup.provider.backup;

import android.content.Context;
import android.net.Uri;

import com.belvirix.android.content.IContentResolver;
import com.belvirix.android.content.LauncherFavorites;
import com.belvirix.android.content.LgeLauncherFavorites;
import com.belvirix.android.os.PackageInformation;
import com.belvirix.backup.content.ContentUriBackupDefinition;
import com.belvirix.backup.content.IUriResolver;
import com.belvirix.backup.imagefile.EntryType;
import com.belvirix.backup.index.Category;

import java.util.logging.Logger;

public class HomeScreenBackupProviderBase extends ContentBackupProviderBase {
	private static final Logger logger = Logger.getLogger(HomeScreenBackupProviderBase.class.getName());

	/**
	 * Chosen when both LG launcher permissions are held: favorites plus the LG scenes and
	 * workspace info tables.
	 */
	public static ContentUriBackupDefinition[] LG_CONTENT_URI_ENTRY_TYPE_MAP = new ContentUriBackupDefinition[] {
        new ContentUriBackupDefinition(new LauncherFavoritesUriResolver(), EntryType.LauncherFavoritesNew),
        new ContentUriBackupDefinition(LgeLauncherFavorites.Scenes.CONTENT_URI, EntryType.LgeLauncherScenesNew),
        new ContentUriBackupDefinition(LgeLauncherFavorites.WorkspaceInfo.CONTENT_URI, EntryType.LgeLauncherWorkspaceInfo)
    };

    /**
     * Fallback with favorites only.
     */
    public static ContentUriBackupDefinition[] CONTENT_URI_ENTRY_TYPE_MAP = new ContentUriBackupDefinition[] {
        new ContentUriBackupDefinition(new LauncherFavoritesUriResolver(), EntryType.LauncherFavoritesNew)
    };
    
    public HomeScreenBackupProviderBase(IContentResolver contentResolver,
                                        Context context, Category category, EntryType rootEntry) {
        super(category, rootEntry, contentResolver, getUriEntryTypeMap(context));
        // Must follow super, because the base constructor always sets the placeholder flag to
        // true.
        this.setCreatePlaceholderEntry(false);
    }

    /**
     * Both read and write permission are required; holding only the read permission selects the
     * favorites-only array.
     */
    private static ContentUriBackupDefinition[] getUriEntryTypeMap(Context context) {
        if (PackageInformation.hasPermission(context, "com.lge.launcher2.permission.READ_SETTINGS")
            && PackageInformation.hasPermission(context, "com.lge.launcher2.permission.WRITE_SETTINGS")) {
            logger.finest("Using Home LG_CONTENT_URI_ENTRY_TYPE_MAP");
            return LG_CONTENT_URI_ENTRY_TYPE_MAP;
        } else {
            logger.finest("Using Home CONTENT_URI_ENTRY_TYPE_MAP");
            return CONTENT_URI_ENTRY_TYPE_MAP;
        }
    }

    /**
     * Defers the favorites URI lookup to call time, using whichever content resolver is passed in.
     */
    private static class LauncherFavoritesUriResolver implements IUriResolver {
        @Override
        public Uri getUri(IContentResolver contentResolver) {
            return LauncherFavorites.getContentUri(contentResolver);
        }
    }
}
