/*
 * Restores image rows into the internal MediaStore images table through
 * MediaImagesRestoreProviderBase, and reports itself as supported only when that table accepts a
 * test insert.
 */
package com.belvirix.backup.provider.restore.media;

import android.provider.MediaStore.Images;

import com.google.inject.Inject;
import com.belvirix.android.content.ContentInsertSupported;
import com.belvirix.android.content.IContentResolver;
import com.belvirix.backup.content.IContentUriMap;
import com.belvirix.backup.imagefile.EntryType;
import com.belvirix.backup.imagefile.ImageEntryHeader;
import com.belvirix.backup.index.Category;
import com.belvirix.backup.index.Index;

import java.util.logging.Logger;

public class MediaImagesInternalRestoreProvider
	extends MediaImagesRestoreProviderBase {
	
	public static final EntryType ENTRY_ID = EntryType.MediaImageInternal;

	@Inject
	public MediaImagesInternalRestoreProvider(IContentResolver contentResolver,
			IContentUriMap contentUriMap,
			Logger logger) {
		
		super(Category.Photos, ENTRY_ID, Images.Media.INTERNAL_CONTENT_URI, contentResolver, contentUriMap);
	}
	
	@Override
	public boolean isSupported(Index index, ImageEntryHeader entry) {
		boolean supported = false;
		try {
			// Probes with a single image/jpeg MIME type value; any exception from the probe leaves
			// supported false, so this provider reports the entry as unsupported instead of
			// throwing.
			supported = new ContentInsertSupported(getContentResolver(), Images.Media.INTERNAL_CONTENT_URI)
				.withValue(Images.Media.MIME_TYPE, "image/jpeg")
				.isSupported();
		} catch(Exception ex) {			
		}
		
		return supported; 
	}
}
