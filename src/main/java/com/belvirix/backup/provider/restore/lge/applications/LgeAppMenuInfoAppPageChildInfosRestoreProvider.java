/*
 * Restores backed-up rows of the LGMenuInfos.AppPageChildInfos table under the Home category. It
 * has the same column list and the same setup as the download-info provider. The base class gets a
 * filter that keeps only the listed columns, a URI builder fixed to the table's content URI, and
 * that URI as the target. preRestore empties the table before rows are written back.
 */
package com.belvirix.backup.provider.restore.lge.applications;

import android.content.Context;

import com.google.inject.Inject;
import com.belvirix.android.content.IContentResolver;
import com.belvirix.android.content.LGMenuInfos;
import com.belvirix.backup.content.IContentUriMap;
import com.belvirix.backup.content.IdentityUriBuilder;
import com.belvirix.backup.content.IncludePropertyFilter;
import com.belvirix.backup.imagefile.EntryType;
import com.belvirix.backup.index.Category;
import com.belvirix.backup.provider.ProviderContext;
import com.belvirix.backup.provider.restore.ContentRestoreProviderBase;

import java.util.logging.Logger;

public class LgeAppMenuInfoAppPageChildInfosRestoreProvider extends ContentRestoreProviderBase {
    private static final Logger logger = Logger.getLogger(LgeAppMenuInfoAppPageChildInfosRestoreProvider.class.getSimpleName());

    public static final EntryType ENTRY_ID = EntryType.LgeAppMenuInfoAppPageChildInfos;

    /**
     * The columns kept from each backed-up row. Anything else in the entry is filtered out before
     * it reaches the table.
     */
    private static final String[] LGE_APPLICATION_APP_PAGE_RESTORE_PROPERTIES = new String[] {
        "_id", "component_name", "page_id", "cell_x", "cell_y", "title", "itemtype", "folder_number",
        "folder_color", "menu_reserved1", "menu_reserved2", "menu_reserved3", "menu_reserved4"
    };

    @Inject
    public LgeAppMenuInfoAppPageChildInfosRestoreProvider(Context context, IContentResolver contentResolver,
            IContentUriMap uriMap) {
        super(Category.Home, ENTRY_ID,
                contentResolver, uriMap,
                new IncludePropertyFilter(LGE_APPLICATION_APP_PAGE_RESTORE_PROPERTIES),
                new IdentityUriBuilder(LGMenuInfos.AppPageChildInfos.CONTENT_URI),
                LGMenuInfos.AppPageChildInfos.CONTENT_URI, "_id");
    }

    @Override
    public void preRestore(ProviderContext providerContext) {
        // The delete has only the content URI and no selection, so it is not limited to some rows
        // of the table.
        contentResolver.delete(LGMenuInfos.AppPageChildInfos.CONTENT_URI);
    }
}
