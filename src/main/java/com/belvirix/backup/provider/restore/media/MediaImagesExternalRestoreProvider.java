/*
 * Restores backed-up image rows into the external MediaStore images table, reusing
 * MediaImagesRestoreProviderBase for its column filter and for clearing existing rows before the
 * restore.
 */
package com.belvirix.backup.provider.restore.media;

import android.provider.MediaStore.Images;

import com.google.inject.Inject;
import com.belvirix.android.content.IContentResolver;
import com.belvirix.backup.content.IContentUriMap;
import com.belvirix.backup.imagefile.EntryType;
import com.belvirix.backup.index.Category;

import java.util.logging.Logger;

public class MediaImagesExternalRestoreProvider
	extends MediaImagesRestoreProviderBase {
	
	public static final EntryType ENTRY_ID = EntryType.MediaImageExternal;

	@Inject
	public MediaImagesExternalRestoreProvider(IContentResolver contentResolver,
			IContentUriMap contentUriMap,
			Logger logger) {
		
		// Binds the shared images base to the Photos category and to the external images content
		// URI.
		super(Category.Photos, ENTRY_ID, Images.Media.EXTERNAL_CONTENT_URI, contentResolver, contentUriMap);
	}
}
