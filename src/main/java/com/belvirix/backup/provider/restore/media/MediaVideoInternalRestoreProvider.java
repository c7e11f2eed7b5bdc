/*
 * Restores video rows into the internal MediaStore video table through
 * MediaVideoRestoreProviderBase, which supplies the Video category and the column filter; unlike
 * the external provider, it sends no media-scanner broadcasts after the restore.
 */
package com.belvirix.backup.provider.restore.media;

import android.provider.MediaStore.Video;

import com.google.inject.Inject;
import com.belvirix.android.content.IContentResolver;
import com.belvirix.backup.content.IContentUriMap;
import com.belvirix.backup.imagefile.EntryType;

import java.util.logging.Logger;

public class MediaVideoInternalRestoreProvider
	extends MediaVideoRestoreProviderBase {
	
	public static final EntryType ENTRY_ID = EntryType.MediaVideoInternal;

	@Inject
	public MediaVideoInternalRestoreProvider(IContentResolver contentResolver,
			IContentUriMap contentUriMap,
			Logger logger) {
		
		super(ENTRY_ID, Video.Media.INTERNAL_CONTENT_URI, contentResolver, contentUriMap);
	}
}
