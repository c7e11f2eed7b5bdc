/*
 * Restores LG call log rows into LGCallLog.Calls, keeping only the ten listed columns and keyed by
 * "_id". No per-row rewriting is added. Support depends only on whether the device's content
 * resolver offers the LG call log. preRestore is overridden with an empty body.
 */
package com.belvirix.backup.provider.restore.lge;

import com.google.inject.Inject;
import com.belvirix.android.content.IContentResolver;
import com.belvirix.android.content.LGCallLog;
import com.belvirix.backup.content.IContentUriMap;
import com.belvirix.backup.content.IdentityUriBuilder;
import com.belvirix.backup.content.IncludePropertyFilter;
import com.belvirix.backup.imagefile.EntryType;
import com.belvirix.backup.imagefile.ImageEntryHeader;
import com.belvirix.backup.index.Category;
import com.belvirix.backup.index.Index;
import com.belvirix.backup.provider.ProviderContext;
import com.belvirix.backup.provider.restore.ContentRestoreProviderBase;

public class LgeCallLogRestoreProvider extends ContentRestoreProviderBase {
	
	/**
	 * Columns kept by the IncludePropertyFilter passed to the base class; every other column of a
	 * backed-up row is dropped.
	 */
	private static final String[] LG_CALL_LOG_RESTORE_PROPERTIES = new String[] {
		  "_id",
		  "new",
		  "duration",
		  "number",
		  "type",
		  "date",
		  "numberlabel",
		  "numbertype",
		  "name",
		  "call_visites"
	  };
	
	@Inject
	public LgeCallLogRestoreProvider(IContentResolver contactResolver, IContentUriMap uriMap) {
		super(Category.CallLogs, EntryType.LgeCallLog, contactResolver, uriMap, 
			new IncludePropertyFilter(LG_CALL_LOG_RESTORE_PROPERTIES), 
			new IdentityUriBuilder(LGCallLog.Calls.CONTENT_URI), LGCallLog.Calls.CONTENT_URI, "_id");
	}

	@Override
	public boolean isSupported(Index index, ImageEntryHeader imageEntryHeader) 
	{
    	 // Fails fast if the base class left contentUri unset. The index and image header are not
    	 // consulted, so the answer depends on the device alone.
    	 if (contentUri == null)
    		 throw new IllegalStateException("contentUri cannot be null");
		 return LGCallLog.Calls.isSupported(getContentResolver());
	}

	/**
	 * Empty override, so the base class's pre-restore step is not run for call logs.
	 */
	@Override
	public void preRestore(ProviderContext providerContext){
		
	}
}
