/*
 * Restores launcher widget workspaces on Touch version 1 devices, using the shared base with seven
 * columns, the workspaces table URI and "_id" as the key. Its support check also edits the index:
 * when this entry can be restored, the legacy wallpaper file entry under system settings is marked
 * removed. The favorites provider looks up workspace ids in the URI map for this same table.
 * Restoring these rows is what gives favorites the new ids they link to.
 */
package com.belvirix.backup.provider.restore.htc;

import com.google.inject.Inject;
import com.belvirix.android.content.HtcLauncher;
import com.belvirix.android.content.HtcTouch;
import com.belvirix.android.content.IContentResolver;
import com.belvirix.backup.content.IContentUriMap;
import com.belvirix.backup.content.IdentityUriBuilder;
import com.belvirix.backup.content.IncludePropertyFilter;
import com.belvirix.backup.imagefile.EntryType;
import com.belvirix.backup.imagefile.ImageEntryHeader;
import com.belvirix.backup.index.Category;
import com.belvirix.backup.index.Index;
import com.belvirix.backup.provider.restore.ContentRestoreProviderBase;

public class HtcLauncherWidgetWorkspacesRestoreProvider extends ContentRestoreProviderBase
{
    public static final EntryType ENTRY_ID = EntryType.HtcLauncherWidgetWorkspaces;

    private static final String[] HTC_LAUNCHER_WIDGET_WORKSPACES_RESTORE_PROPERTIES = { "_id",
                                                                                        "display_name",
                                                                                        "status",
                                                                                        "ancestor_id",
                                                                                        "translate_id",
                                                                                        "lockscreen_wallpaper",
                                                                                        "wallpaper_component" };

    @Inject
    public HtcLauncherWidgetWorkspacesRestoreProvider(IContentResolver contentResolver,
            IContentUriMap uriMap)
    {
        super(Category.SystemSettings,
              ENTRY_ID,
              contentResolver,
              uriMap,
              new IncludePropertyFilter(HTC_LAUNCHER_WIDGET_WORKSPACES_RESTORE_PROPERTIES),
              new IdentityUriBuilder(HtcLauncher.WidgetWorkspaces.CONTENT_URI),
              HtcLauncher.WidgetWorkspaces.CONTENT_URI,
              "_id");
    }

    @Override
    public boolean isSupported(Index index, ImageEntryHeader imageEntryHeader)
    {
        // Supported only when the workspaces table reports exactly TOUCH_VERSION_1.
        boolean isSupported = HtcTouch.getVersion(getContentResolver(),
                                                  HtcLauncher.WidgetWorkspaces.CONTENT_URI) == HtcTouch.TOUCH_VERSION_1;

        // Only a supported result touches the index; on any other version the FileWallpaperLegacy
        // entry is left as it was.
        if (isSupported == true)
        {
            // This is a side effect of the support check: calling isSupported on a version 1
            // device changes the index passed in, whether or not this entry is restored
            // afterwards.
            index.setCategoryEntryItemRemoved(Category.SystemSettings,
                                              EntryType.FileWallpaperLegacy);
        }

        return isSupported;
    }
}
