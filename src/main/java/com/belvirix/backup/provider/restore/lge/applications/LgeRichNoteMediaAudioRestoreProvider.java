/*
 * Restores the rich note app's audio rows into the external audio media store, then removes
 * duplicates among the rows it restored. preRestore gets a list from the provider context. For
 * each row, onContentValues records the backed-up row's URI, and itemRestored adds the new URI to
 * that record and appends it to the list. postRestore runs ContentUriDuplicateRemover over the
 * list. This relies on preRestore running first and on itemRestored following the onContentValues
 * call for the same row.
 */
package com.belvirix.backup.provider.restore.lge.applications;

import android.content.ContentUris;
import android.content.ContentValues;
import android.net.Uri;
import android.provider.MediaStore;

import com.google.inject.Inject;
import com.belvirix.android.content.IContentResolver;
import com.belvirix.backup.content.ContentUriDuplicateRemover;
import com.belvirix.backup.content.ContentValuesResult;
import com.belvirix.backup.content.IContentUriMap;
import com.belvirix.backup.content.RestoredUri;
import com.belvirix.backup.imagefile.EntryType;
import com.belvirix.backup.index.Category;
import com.belvirix.backup.provider.FilterList;
import com.belvirix.backup.provider.ProviderContext;
import com.belvirix.backup.provider.restore.RestoreProviderException;
import com.belvirix.backup.provider.restore.media.MediaAudioRestoreProviderBase;

import java.util.logging.Logger;

public class LgeRichNoteMediaAudioRestoreProvider extends MediaAudioRestoreProviderBase {
	private static final Logger logger = Logger.getLogger(LgeRichNoteMediaAudioRestoreProvider.class.getSimpleName());
	
	public static final EntryType ENTRY_ID = EntryType.LgeRichNoteMediaAudioMetadata;
	/**
	 * Columns passed to the duplicate remover: display name, MIME type, title, file path, size and
	 * duration.
	 */
	private static final String[] MATCH_COLUMNS = {MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns.MIME_TYPE, MediaStore.MediaColumns.TITLE, MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.SIZE, MediaStore.Audio.Media.DURATION};

	/**
	 * Record for the row being restored, shared between onContentValues and itemRestored and
	 * replaced for each processed row.
	 */
	private RestoredUri currentUri;
	private FilterList<RestoredUri> filteredMediaAudio;

	@Inject
	public LgeRichNoteMediaAudioRestoreProvider(IContentResolver contentResolver, IContentUriMap contentUriMap) {
		super(Category.ApplicationsPreInstalled, ENTRY_ID, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, contentResolver, contentUriMap);
	}
	
	@Override
	public void preRestore(ProviderContext providerContext) {
		// The list is obtained from the provider context under a fixed key rather than created
		// here.
		filteredMediaAudio = FilterList.createFromContext(providerContext, "com.belvirix.backup.provider.restore.media.PROVIDER_CONTEXT_FILTERED_MEDIA_AUDIO");
	}

	@Override
	public ContentValuesResult onContentValues(ContentValues contentValues) {
		// Read before the base class sees the values. If _id is absent, getAsLong returns null and
		// unboxing it into a long throws NullPointerException.
		long originalId = contentValues.getAsLong(MediaStore.Audio.Media._ID);
		
		// On a skip, currentUri still refers to the previous row.
		if(super.onContentValues(contentValues) == ContentValuesResult.Skip) {
			return ContentValuesResult.Skip;
		}

		Uri originalUri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, originalId);
		currentUri = new RestoredUri(originalUri);
		
		return ContentValuesResult.Process;
	}

	@Override
	protected void itemRestored(Uri uri) {
		super.itemRestored(uri);

		// Pairs the backed-up URI with the URI assigned on this device.
		currentUri.setNewUri(uri);
		filteredMediaAudio.add(currentUri);
	}

	@Override
	public void postRestore() throws RestoreProviderException {
		super.postRestore();

		ContentUriDuplicateRemover duplicateRemover = new ContentUriDuplicateRemover();
		// Runs only after the base postRestore completes, over every row added by itemRestored.
		duplicateRemover.removeDuplicates(getContentResolver(), filteredMediaAudio, MATCH_COLUMNS);
	}
}
