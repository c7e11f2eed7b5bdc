/*
 * Restores video rows into the external MediaStore video table, then asks the media scanner to
 * scan each restored file. onContentValues records each row's DATA path in videoList as the rows
 * pass through. postRestore sends one scan broadcast for each recorded path and then hands on to
 * the parent.
 */
package com.belvirix.backup.provider.restore.media;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore.Video;

import com.google.inject.Inject;
import com.belvirix.android.content.IContentResolver;
import com.belvirix.backup.content.ContentValuesResult;
import com.belvirix.backup.content.IContentUriMap;
import com.belvirix.backup.imagefile.EntryType;
import com.belvirix.backup.provider.restore.RestoreProviderException;

import java.util.ArrayList;
import java.util.logging.Logger;

public class MediaVideoExternalRestoreProvider
	extends MediaVideoRestoreProviderBase {
	
	public static final EntryType ENTRY_ID = EntryType.MediaVideoExternal;
	private ArrayList<String> videoList = new ArrayList<String>();
	private final Context context;

	@Inject
	public MediaVideoExternalRestoreProvider(Context context, IContentResolver contentResolver,
			IContentUriMap contentUriMap,
			Logger logger) {
		
		super(ENTRY_ID, Video.Media.EXTERNAL_CONTENT_URI, contentResolver, contentUriMap);
		
		this.context = context;		
	}

	@Override
	public ContentValuesResult onContentValues(ContentValues values) {
		// Returns Process so the row is still inserted; recording the path is the only side
		// effect.
		videoList.add(values.getAsString(Video.Media.DATA));
		
		return ContentValuesResult.Process;
	}
	
	@Override
	public void postRestore() 
		throws RestoreProviderException {
		
		for(String currentVideo : videoList) {
			context.sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", Uri.parse("file://" + currentVideo)));
		}
		super.postRestore();
	}
}
