/*
 * Backs up the rich note content provider as a plain table backup: the single URI mapping is
 * handed to ContentBackupProviderBase, which indexes and writes it under the pre-installed
 * applications category. The overrides here only delegate or return a fixed priority.
 */
package com.belvirix.backup.provider.backup;

import com.google.inject.Inject;
import com.belvirix.android.content.IContentResolver;
import com.belvirix.android.content.LgRichNote;
import com.belvirix.backup.content.ContentUriBackupDefinition;
import com.belvirix.backup.imagefile.EntryType;
import com.belvirix.backup.index.Category;
import com.belvirix.backup.provider.ProviderContext;

import java.util.logging.Logger;

public class LgeRichNoteBackupProvider extends ContentBackupProviderBase {

    private static final Logger logger = Logger.getLogger(LgeRichNoteBackupProvider.class.getSimpleName());
    public static final EntryType ENTRY_ID = EntryType.LgRichNoteRoot;

    /**
     * Rows read from LgRichNote.CONTENT_URI are stored as LgRichNoteEntry items beneath the
     * LgRichNoteRoot entry.
     */
    public static final ContentUriBackupDefinition[] CONTENT_URI_ENTRY_TYPE_MAP = {
            new ContentUriBackupDefinition(LgRichNote.CONTENT_URI, EntryType.LgRichNoteEntry)
    };

    @Inject
    public LgeRichNoteBackupProvider(IContentResolver contentResolver) {
        super(Category.ApplicationsPreInstalled, ENTRY_ID, contentResolver, CONTENT_URI_ENTRY_TYPE_MAP);
    }

    @Override
    public void preBackup(ProviderContext providerContext) {
        super.preBackup(providerContext);
    }

    @Override
    public int getPriority() {
        return 610;
    }
}
