/*
 * Restores the launcher's widget item types table, but only on devices whose table reports Touch
 * version 1. All inserting and id handling comes from the shared restore base. The base is given
 * the thirteen column names to keep, the table URI for both identity URIs and inserts, and "_id"
 * as the key column. Unlike the favorites provider, this class adds no per-row handling, so values
 * such as "parent_id" are not rewritten here through the URI map.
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

public class HtcLauncherWidgetItemTypesRestoreProvider extends ContentRestoreProviderBase
{
    public static final EntryType ENTRY_ID = EntryType.HtcLauncherWidgetItemTypes;

    /**
     * Column names given to IncludePropertyFilter; the first one, "_id", is also the key column
     * named in the constructor.
     */
    private static final String[] HTC_LAUNCHER_WIDGET_ITEM_TYPES_RESTORE_PROPERTIES = { "_id",
                                                                                        "item_type",
                                                                                        "package_name",
                                                                                        "widget_name",
                                                                                        "plugin_classname",
                                                                                        "item_category",
                                                                                        "parent_id",
                                                                                        "text_resource",
                                                                                        "icon_resource",
                                                                                        "span_x",
                                                                                        "span_y",
                                                                                        "layout_resource",
                                                                                        "extra_properties" };

    @Inject
    public HtcLauncherWidgetItemTypesRestoreProvider(IContentResolver contentResolver,
            IContentUriMap uriMap)
    {
        super(Category.SystemSettings,
              ENTRY_ID,
              contentResolver,
              uriMap,
              new IncludePropertyFilter(HTC_LAUNCHER_WIDGET_ITEM_TYPES_RESTORE_PROPERTIES),
              new IdentityUriBuilder(HtcLauncher.WidgetItemTypes.CONTENT_URI),
              HtcLauncher.WidgetItemTypes.CONTENT_URI,
              "_id");
    }

    @Override
    public boolean isSupported(Index index, ImageEntryHeader imageEntryHeader)
    {
        // Same version test as the favorites and workspaces providers, but made against this
        // table's own URI, so each launcher table is checked on its own. Only an exact match with
        // TOUCH_VERSION_1 counts as supported.
        return (HtcTouch.getVersion(getContentResolver(), HtcLauncher.WidgetItemTypes.CONTENT_URI) == HtcTouch.TOUCH_VERSION_1);
    }
}
