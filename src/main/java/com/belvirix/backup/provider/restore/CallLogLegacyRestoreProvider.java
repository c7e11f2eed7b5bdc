/*
 * Applies the call log restore logic of CallLogRestoreProviderBase to the older call log entry
 * type. The constructor only forwards the resolver, the URI map and that type.
 */
package com.belvirix.backup.provider.restore;

import com.google.inject.Inject;
import com.belvirix.android.content.IContentResolver;
import com.belvirix.backup.content.IContentUriMap;
import com.belvirix.backup.imagefile.EntryType;

public class CallLogLegacyRestoreProvider extends CallLogRestoreProviderBase {
    
    public static final EntryType ENTRY_ID = EntryType.CallLogOldEntry;
    
    @Inject()
    public CallLogLegacyRestoreProvider(IContentResolver contactResolver, IContentUriMap uriMap) {
    	super(contactResolver, uriMap, ENTRY_ID);
    }    
}
