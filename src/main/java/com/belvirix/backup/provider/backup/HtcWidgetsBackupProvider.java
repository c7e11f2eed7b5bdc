/*
 * Backs up the HTC stock widget's quotes and settings tables in the SystemSettings category
 * through ContentBackupProviderBase. That base keeps its default placeholder root entry and
 * processes the two URIs in array order.
 */
package com.belvirix.backup.provider.backup;

import com.belvirix.android.content.HtcWidgets;
import com.belvirix.android.content.IContentResolver;
import com.belvirix.backup.content.ContentUriBackupDefinition;
import com.belvirix.backup.imagefile.EntryType;
import com.belvirix.backup.index.Category;

import javax.inject.Inject;

public class HtcWidgetsBackupProvider extends ContentBackupProviderBase {

    public static final EntryType ENTRY_ID = EntryType.SystemSettingsHtcWidgets;
	
	/**
	 * Each definition is built with the two-argument constructor from a fixed content URI and an
	 * entry type.
	 */
	public static final ContentUriBackupDefinition[] CONTENT_URI_ENTRY_TYPE_MAP = new ContentUriBackupDefinition[] {
	        new ContentUriBackupDefinition(HtcWidgets.StockQuotes.CONTENT_URI, EntryType.SystemSettingsHtcWidgetsStocksQuotes),
	        new ContentUriBackupDefinition(HtcWidgets.StockSettings.CONTENT_URI, EntryType.SystemSettingsHtcWidgetsStocksSettings)
    };
		
	@Inject
	public HtcWidgetsBackupProvider(IContentResolver contentResolver){
		super(Category.SystemSettings, ENTRY_ID, contentResolver, CONTENT_URI_ENTRY_TYPE_MAP);
	}
}
