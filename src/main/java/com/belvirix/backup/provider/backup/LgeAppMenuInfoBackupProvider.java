/*
 * Backs up five LG app menu content tables under the Home category. It hands a fixed table pairing
 * each content URI with an entry type to ContentBackupProviderBase, which does all support checks,
 * indexing and writing.
 */
package com.belvirix.backup.provider.backup;

import com.google.inject.Inject;
import com.belvirix.android.content.IContentResolver;
import com.belvirix.android.content.LGMenuInfos;
import com.belvirix.android.content.LgeAppMenuInfo;
import com.belvirix.backup.content.ContentUriBackupDefinition;
import com.belvirix.backup.imagefile.EntryType;
import com.belvirix.backup.index.Category;

public class LgeAppMenuInfoBackupProvider extends ContentBackupProviderBase
{
    public static final EntryType ENTRY_ID = EntryType.LgeApplications;

    /**
     * Each definition pairs a content URI with the entry type its rows are stored under in the
     * backup image.
     */
    public static final ContentUriBackupDefinition[] CONTENT_URI_ENTRY_TYPE_MAP = new ContentUriBackupDefinition[] {
        new ContentUriBackupDefinition(LgeAppMenuInfo.SlideGroupInfo.CONTENT_URI, EntryType.LgeAppMenuInfoSlideGroupInfo),
        new ContentUriBackupDefinition(LgeAppMenuInfo.CategoryInfo.CONTENT_URI, EntryType.LgeAppMenuInfoCategoryInfo),
        new ContentUriBackupDefinition(LgeAppMenuInfo.ApplicationInfo.CONTENT_URI, EntryType.LgeAppMenuInfoApplicationInfo),
        new ContentUriBackupDefinition(LGMenuInfos.AppPageChildInfos.CONTENT_URI, EntryType.LgeAppMenuInfoAppPageChildInfos),
        new ContentUriBackupDefinition(LGMenuInfos.AppDownloadInfos.CONTENT_URI, EntryType.LgeAppMenuInfoAppDownloadInfos)
    };

    @Inject
    public LgeAppMenuInfoBackupProvider(IContentResolver contentResolver)
    {
        // Nothing is overridden, so the index entries and the backup output come entirely from the
        // base class working over this table.
        super(Category.Home, ENTRY_ID, contentResolver, CONTENT_URI_ENTRY_TYPE_MAP);
    }
}
