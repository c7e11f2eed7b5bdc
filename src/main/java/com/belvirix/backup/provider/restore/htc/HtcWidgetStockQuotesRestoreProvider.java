/*
 * Restores the stock widget's quotes table under system settings through the shared restore base.
 * The base receives fourteen column names, the quotes URI for identity URIs and inserts, and "_id"
 * as the key. Support is not tied to a Touch version. Instead it is probed by asking whether the
 * quotes table accepts a sample insert, with no use of the index or entry header.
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

public class HtcWidgetStockQuotesRestoreProvider extends ContentRestoreProviderBase
{
    /**
     * Column names given to IncludePropertyFilter; the trailing comma after "_updatetime" adds no
     * element, so the array holds fourteen names.
     */
    private static final String[] STOCK_QUOTES_RESTORE_PROPERTIES = { "_id",
                                                                      "_name",
                                                                      "_symbol",
                                                                      "_price",
                                                                      "_change",
                                                                      "_percent",
                                                                      "_open",
                                                                      "_high",
                                                                      "_low",
                                                                      "_volume",
                                                                      "_link",
                                                                      "_type",
                                                                      "_sequence",
                                                                      "_updatetime", };

    public static final EntryType ENTRY_ID = EntryType.SystemSettingsHtcWidgetsStocksQuotes;

    @Inject
    public HtcWidgetStockQuotesRestoreProvider(IContentResolver contactResolver, IContentUriMap uriMap,
            Logger logger)
    {
        // The quotes URI is both the base for IdentityUriBuilder and the table rows are restored
        // into.
        super(Category.SystemSettings,
              ENTRY_ID,
              contactResolver,
              uriMap,
              new IncludePropertyFilter(STOCK_QUOTES_RESTORE_PROPERTIES),
              new IdentityUriBuilder(HtcWidgets.StockQuotes.CONTENT_URI),
              HtcWidgets.StockQuotes.CONTENT_URI,
              "_id");
    }

    @Override
    public boolean isSupported(Index index, ImageEntryHeader imageEntryHeader)
    {
        // The probe sets only "_id", as a string, so the answer is whatever ContentInsertSupported
        // reports for an insert carrying that single value into the quotes table.
        return new ContentInsertSupported(getContentResolver(), HtcWidgets.StockQuotes.CONTENT_URI)
                .withValue("_id", "dummy")
                .isSupported();
    }
}
