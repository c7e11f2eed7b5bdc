/*
 * Backs up the external and internal video tables under the Video category and copies each row's
 * DATA file as a FileVideo container through MediaBackupProviderBase.
 */
package com.belvirix.backup.provider.backup;

import android.provider.MediaStore;

import com.google.inject.Inject;
import com.belvirix.android.content.IContentResolver;
import com.belvirix.backup.content.ContentUriBackupDefinition;
import com.belvirix.backup.imagefile.EntryType;
import com.belvirix.backup.index.Category;

public class MediaVideoBackupProvider extends MediaBackupProviderBase {
	public static final EntryType ENTRY_ID = EntryType.MediaVideo;
	
	public static final ContentUriBackupDefinition[] CONTENT_URI_ENTRY_TYPE_MAP = {
		new ContentUriBackupDefinition(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, EntryType.MediaVideoExternal),
		new ContentUriBackupDefinition(MediaStore.Video.Media.INTERNAL_CONTENT_URI, EntryType.MediaVideoInternal)
	};
	
	@Inject
	public MediaVideoBackupProvider(IContentResolver contentResolver) {
		// The short constructor passes no exclusions and no filter name, so every video row is
		// backed up with its file and both table entries have their counts doubled.
		super(
			Category.Video, 
			ENTRY_ID,
			EntryType.FileVideo,
			contentResolver,
			CONTENT_URI_ENTRY_TYPE_MAP
		);
	}
	
}
