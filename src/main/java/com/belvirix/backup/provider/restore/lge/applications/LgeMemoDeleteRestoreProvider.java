/*
 * Restores rows of the table at LgMemo.Delete's content URI under the ApplicationsPreInstalled
 * category. That URI is resolved through the injected content resolver. Only _id, type and
 * contentID are copied. preRestore clears the existing rows first, so the table ends up holding
 * the backup's rows.
 */
package com.belvirix.backup.provider.restore.lge.applications;

import com.google.inject.Inject;
import com.belvirix.android.content.ContentUriUtils;
import com.belvirix.android.content.IContentResolver;
import com.belvirix.android.content.LgMemo;
import com.belvirix.backup.content.IContentUriMap;
import com.belvirix.backup.content.IdentityUriBuilder;
import com.belvirix.backup.content.IncludePropertyFilter;
import com.belvirix.backup.imagefile.EntryType;
import com.belvirix.backup.index.Category;
import com.belvirix.backup.provider.ProviderContext;
import com.belvirix.backup.provider.restore.ContentRestoreProviderBase;

public class LgeMemoDeleteRestoreProvider extends ContentRestoreProviderBase {
    public static final EntryType ENTRY_ID = EntryType.LgMemoDeleteEntry;

    private static final String[] RESTORE_PROPERTIES = new String[] {
            "_id", "type", "contentID"
    };

    @Inject
    public LgeMemoDeleteRestoreProvider(IContentResolver contentResolver,
            IContentUriMap uriMap) {
        super(Category.ApplicationsPreInstalled, ENTRY_ID,
                contentResolver, uriMap,
                new IncludePropertyFilter(RESTORE_PROPERTIES),
                new IdentityUriBuilder(LgMemo.Delete.getContentUri(contentResolver)),
                LgMemo.Delete.getContentUri(contentResolver), "_id");
    }

    @Override
    public void preRestore(ProviderContext providerContext) {
        // ContentUriUtils.delete receives the same URI the constructor gave the base class, read
        // back through getContentUri, together with the _id column.
        ContentUriUtils.delete(getContentResolver(), getContentUri(), "_id");
    }
}
