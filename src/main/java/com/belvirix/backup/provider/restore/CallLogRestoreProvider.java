/*
 * Binds the shared call log restore logic to the CallLogEntry type, so restoreItem accepts only
 * headers of that type; Guice supplies the resolver and URI map.
 */
package com.belvirix.backup.provider.restore;

import com.google.inject.Inject;
import com.belvirix.android.content.IContentResolver;
import com.belvirix.backup.content.IContentUriMap;
import com.belvirix.backup.imagefile.EntryType;

public class CallLogRestoreProvider extends CallLogRestoreProviderBase {
    public static final EntryType ENTRY_ID = EntryType.CallLogEntry;

    @Inject
    public CallLogRestoreProvider(IContentResolver contactResolver,
            IContentUriMap uriMap) {
        super(contactResolver, uriMap, ENTRY_ID);
    }
}
