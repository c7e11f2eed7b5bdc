/*
 * Adds one error rule to ContentRestoreProviderBase for media tables. When a restore fails because
 * the media file could not be created, the failure is ignored, so the remaining items can still be
 * restored.
 */
package com.belvirix.backup.provider.restore.media;

import android.net.Uri;

import com.belvirix.android.content.IContentResolver;
import com.belvirix.backup.content.IContentUriMap;
import com.belvirix.backup.content.IPropertyFilter;
import com.belvirix.backup.content.IUriBuilder;
import com.belvirix.backup.imagefile.EntryHeader;
import com.belvirix.backup.imagefile.EntryType;
import com.belvirix.backup.imagefile.storage.IImageReader;
import com.belvirix.backup.index.Category;
import com.belvirix.backup.provider.restore.ContentRestoreProviderBase;
import com.belvirix.backup.provider.restore.RestoreProviderException;

public class MediaContentRestoreProviderBase extends ContentRestoreProviderBase {

	public MediaContentRestoreProviderBase(Category category,
			EntryType entryType, IContentResolver contactResolver,
			IContentUriMap uriMap, IPropertyFilter restorePropertyFilter,
			IUriBuilder uriBuilder, Uri contentUri, String idPropertyName) {
		
		super(category, entryType, contactResolver, uriMap, restorePropertyFilter,
				uriBuilder, contentUri, idPropertyName);
	}
	
	@Override
	public void restoreItem(EntryHeader entry, IImageReader reader)
		throws Exception {

		try {
			// The parent does the whole insert; only the exception handling below differs.
			super.restoreItem(entry, reader);
		}
		catch(RestoreProviderException ex) {
			if(ex.getCause() != null) {
				if(ex.getCause() instanceof IllegalStateException) {
					// Only a RestoreProviderException that wraps an IllegalStateException with a
					// message starting with this text is swallowed; a missing cause, any other
					// cause type or any other message is rethrown unchanged.
					if(ex.getCause().getMessage().startsWith("Unable to create new file")) {
						// the media file could not be created; skip this item and go on
					}
					else {
						throw ex;
					}
				}
				else {
					throw ex;
				}
			}
			else {
				throw ex;
			}
		}
	
	}

}
