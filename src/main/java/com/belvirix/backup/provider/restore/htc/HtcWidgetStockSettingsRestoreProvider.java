/*
 * Restores the stock widget's settings table, a three-column name and value store, through the
 * shared base. The base is given "_id" as the key and the settings URI as both identity base and
 * insert target. Support is probed the same way as for the quotes table.
 */
package com.belvirix.backup.provider.restore.htc;

import com.google.inject.Inject;
import com.belvirix.android.content.ContentInsertSupported;
import com.belvirix.android.content.HtcWidgets;
import com.belvirix.android.content.IContentResolver;
import com.belvirix.backup.content.IContentUriMap;
import com.belvirix.backup.content.IdentityUriBuilder;
import com.belvirix.backup.content.IncludePropertyFilter;
import com.belvirix.backup.imagefile.EntryType;
import com.belvirix.backup.imagefile.ImageEntryHeader;
import com.belvirix.backup.index.Category;
import com.belvirix.backup.index.Index;
import com.belvirix.backup.provider.restore.ContentRestoreProviderBase;

import java.util.logging.Logger;

public class HtcWidgetStockSettingsRestoreProvider extends ContentRestoreProviderBase
{
    /**
     * Only these three columns are handed to IncludePropertyFilter.
     */
    private static final String[] STOCK_SETTINGS_RESTORE_PROPERTIES = { "_id",
                                                                        "_name",
                                                                        "_value" };

    public static final EntryType ENTRY_ID = EntryType.SystemSettingsHtcWidgetsStocksSettings;

    @Inject
    public HtcWidgetStockSettingsRestoreProvider(IContentResolver contactResolver,
            IContentUriMap uriMap, Logger logger)
    {
        super(Category.SystemSettings,
              ENTRY_ID,
              contactResolver,
              uriMap,
              new IncludePropertyFilter(STOCK_SETTINGS_RESTORE_PROPERTIES),
              new IdentityUriBuilder(HtcWidgets.StockSettings.CONTENT_URI),
              HtcWidgets.StockSettings.CONTENT_URI,
              "_id");
    }

    @Override
    public boolean isSupported(Index index, ImageEntryHeader imageEntryHeader)
    {
        // Probes with a string "_id" just as the quotes provider does; each stock table is probed
        // separately, so one can be supported without the other.
        return new ContentInsertSupported(getContentResolver(), HtcWidgets.StockSettings.CONTENT_URI)
                .withValue("_id", "dummy")
                .isSupported();
    }
}
