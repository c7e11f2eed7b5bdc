/*
 * Backs up the external and internal image tables under the Photos category and copies each
 * image's DATA file as a FileImage container through MediaBackupProviderBase. No entry types are
 * excluded from file extraction, and image IDs in the context list named by
 * PROVIDER_CONTEXT_FILTER_MEDIA_IMAGES are skipped.
 */
package com.belvirix.backup.provider.backup;

import android.provider.MediaStore;

import com.google.inject.Inject;
import com.belvirix.android.content.IContentResolver;
import com.belvirix.backup.content.ContentUriBackupDefinition;
import com.belvirix.backup.imagefile.EntryType;
import com.belvirix.backup.index.Category;

public class MediaImagesBackupProvider extends MediaBackupProviderBase {
	public static final String PROVIDER_CONTEXT_FILTER_MEDIA_IMAGES = "com.belvirix.backup.provider.backup.MediaImagesBackupProvider.PROVIDER_CONTEXT_FILTER_MEDIA_IMAGES";
	
	public static final EntryType ENTRY_ID = EntryType.MediaImage;
	
	public static final ContentUriBackupDefinition[] CONTENT_URI_ENTRY_TYPE_MAP = {
		new ContentUriBackupDefinition(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, EntryType.MediaImageExternal),
		new ContentUriBackupDefinition(MediaStore.Images.Media.INTERNAL_CONTENT_URI, EntryType.MediaImageInternal)
	};
	
	@Inject
	public MediaImagesBackupProvider(IContentResolver contentResolver) {
		super(
			Category.Photos,
			ENTRY_ID,
			EntryType.FileImage,
			contentResolver,
			CONTENT_URI_ENTRY_TYPE_MAP,
			null,
			PROVIDER_CONTEXT_FILTER_MEDIA_IMAGES);
	}
}
