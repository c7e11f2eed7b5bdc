/*
 * Restores launcher favorites on devices whose favorites table reports Touch version 1, and
 * rewrites each row's workspace link before it goes on. The shared base gets the column list, the
 * table URI and "_id" as key. onContentValues runs the base's per-row handling first. Only for
 * rows the base does not skip does it look up the old "workspace_id" in the URI map kept for the
 * widget-workspaces table. A favorite keeps its workspace link only when that map already holds
 * the old workspace id, so widget workspaces have to be restored before favorites for the links to
 * carry over.
 */
package com.belvirix.backup.provider.restore.htc;

import android.content.ContentValues;

import com.google.inject.Inject;
import com.belvirix.android.content.HtcLauncher;
import com.belvirix.android.content.HtcTouch;
import com.belvirix.android.content.IContentResolver;
import com.belvirix.backup.content.ContentValuesResult;
import com.belvirix.backup.content.IContentUriMap;
import com.belvirix.backup.content.IdentityUriBuilder;
import com.belvirix.backup.content.IncludePropertyFilter;
import com.belvirix.backup.imagefile.EntryType;
import com.belvirix.backup.imagefile.ImageEntryHeader;
import com.belvirix.backup.index.Category;
import com.belvirix.backup.index.Index;
import com.belvirix.backup.provider.restore.ContentRestoreProviderBase;

public class HtcLauncherFavoritesRestoreProvider extends ContentRestoreProviderBase
{
    public static final EntryType ENTRY_ID = EntryType.HtcLauncherFavourites;

    /**
     * Column names given to IncludePropertyFilter, including "workspace_id", which onContentValues
     * either remaps or removes.
     */
    private static final String[] HTC_LAUNCHER_FAVORITES_RESTORE_PROPERTIES = { "_id",
                                                                                "title",
                                                                                "intent",
                                                                                "container",
                                                                                "screen",
                                                                                "cellX",
                                                                                "cellY",
                                                                                "spanX",
                                                                                "spanY",
                                                                                "itemType",
                                                                                "appWidgetId",
                                                                                "isShortcut",
                                                                                "iconType",
                                                                                "iconPackage",
                                                                                "iconResource",
                                                                                "icon",
                                                                                "props",
                                                                                "workspace_id",
                                                                                "orig_id",
                                                                                "uri",
                                                                                "displayMode" };

    /**
     * The same resolver passed to the base, kept here for the version check in isSupported.
     */
    private final IContentResolver contentResolver;

    @Inject
    public HtcLauncherFavoritesRestoreProvider(IContentResolver contentResolver,
            IContentUriMap uriMap)
    {
        super(Category.SystemSettings,
              ENTRY_ID,
              contentResolver,
              uriMap,
              new IncludePropertyFilter(HTC_LAUNCHER_FAVORITES_RESTORE_PROPERTIES),
              new IdentityUriBuilder(HtcLauncher.Favorites.CONTENT_URI),
              HtcLauncher.Favorites.CONTENT_URI,
              "_id");

        this.contentResolver = contentResolver;
    }

    @Override
    public boolean isSupported(Index index, ImageEntryHeader imageEntryHeader)
    {
        // Support requires the favorites table to report exactly TOUCH_VERSION_1; any other
        // version from HtcTouch.getVersion disables this entry, and the index and header are not
        // consulted.
        return (HtcTouch.getVersion(contentResolver, HtcLauncher.Favorites.CONTENT_URI) == HtcTouch.TOUCH_VERSION_1);
    }

    @Override
    public ContentValuesResult onContentValues(ContentValues values)
    {
        ContentValuesResult result = ContentValuesResult.Process;

        // The base's decision comes first; a row it skips is skipped here as well, with no
        // workspace lookup.
        if (super.onContentValues(values) == ContentValuesResult.Skip)
        {
            result = ContentValuesResult.Skip;
        }
        else if (getUriMap().uriExists(HtcLauncher.WidgetWorkspaces.CONTENT_URI,
                                       values.getAsString("workspace_id")))
        {
            // The map translates old ids to new ones per table. For example, a favorite saved with
            // workspace_id "3", whose workspace was reinserted as "17", leaves here with
            // workspace_id "17".
            String newId = getUriMap().getNewId(HtcLauncher.WidgetWorkspaces.CONTENT_URI,
                                                values.getAsString("workspace_id"));

            // Overwrites the key in the ContentValues the caller passed in, so the caller sees the
            // new workspace id together with the Process result.
            values.put("workspace_id", newId);

            result = ContentValuesResult.Process;
        }
        else
        {
            // A favorite whose workspace has no mapping is inserted without the workspace link
            // rather than with a stale id.
            values.remove("workspace_id");

            result = ContentValuesResult.Process;
        }

        // Process is returned for every row the base did not skip, whether its workspace id was
        // remapped or dropped.
        return result;
    }
}
