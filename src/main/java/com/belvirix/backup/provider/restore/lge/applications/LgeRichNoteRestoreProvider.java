/*
 * Restores rich note rows, but only when the rich note package is installed, and fixes any audio
 * links in their data column afterwards. Before each row is written, onContentValues pulls an
 * audio URI out of the data column. After the row is inserted, itemRestored pairs the note's new
 * id with that audio id. postRestore uses the URI map to look up each audio id's new value and
 * rewrites the note's data when the id changed. For example, if note 7 pointed at audio 42 and
 * that audio was restored as 58, note 7's data is rewritten to reference .../audio/media/58.
 */
package com.belvirix.backup.provider.restore.lge.applications;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Pair;

import com.google.inject.Inject;
import com.belvirix.android.content.ContentUriUtils;
import com.belvirix.android.content.IContentResolver;
import com.belvirix.android.content.LgRichNote;
import com.belvirix.android.os.PackageInformation;
import com.belvirix.backup.content.ContentValuesResult;
import com.belvirix.backup.content.IContentUriMap;
import com.belvirix.backup.content.IdentityUriBuilder;
import com.belvirix.backup.content.IncludePropertyFilter;
import com.belvirix.backup.imagefile.EntryType;
import com.belvirix.backup.imagefile.ImageEntryHeader;
import com.belvirix.backup.index.Category;
import com.belvirix.backup.index.Index;
import com.belvirix.backup.provider.ProviderContext;
import com.belvirix.backup.provider.restore.ContentRestoreProviderBase;
import com.belvirix.backup.provider.restore.RestoreProviderException;
import com.belvirix.collections.Lists;

import java.util.List;
import java.util.logging.Logger;

public class LgeRichNoteRestoreProvider extends ContentRestoreProviderBase {
	private static final Logger logger = Logger.getLogger(LgeRichNoteRestoreProvider.class.getSimpleName());
	public static final EntryType ENTRY_ID = EntryType.LgRichNoteEntry;
	/**
	 * Only these columns pass the include filter; other columns in the backup are dropped.
	 */
	private static final String[] RESTORE_PROPERTIES = {"_id", "time", "alarm", "title", "image_size", "data", "has_scribble", "audio_size", "location_size"};
	
	private Context context;
	/**
	 * Audio URI of the current row, or null when its data has no audio link.
	 */
	private Uri lastAudioUri;
	/**
	 * Pairs of (restored note id, backed-up audio id) to patch in postRestore.
	 */
	private List<Pair<Long, Long>> postRestorePatchIds;
	
	@Inject
	public LgeRichNoteRestoreProvider(Context context, IContentResolver contentResolver, IContentUriMap contentUriMap) {
		super(Category.ApplicationsPreInstalled, ENTRY_ID, contentResolver, contentUriMap, new IncludePropertyFilter(RESTORE_PROPERTIES), new IdentityUriBuilder(LgRichNote.CONTENT_URI), LgRichNote.CONTENT_URI, "_id");
		
		this.context = context;
	}
	
	@Override
	public boolean isSupported(Index index, ImageEntryHeader imageEntryHeader) {
		return PackageInformation.isPackageInstalled(context, "com.lge.app.richnote") &&
				super.isSupported(index, imageEntryHeader);
	}
	
	@Override
	public void preRestore(ProviderContext providerContext) {
		// Runs the delete helper on the rich note URI before any row is restored; super.preRestore
		// is not called.
		ContentUriUtils.delete(getContentResolver(), getContentUri(), "_id");
		
		// A new list for each restore, so pairs from an earlier run are not patched again.
		postRestorePatchIds = Lists.newArrayList();
	}
	
	@Override
	public ContentValuesResult onContentValues(ContentValues contentValues) {
		// Cleared for every row so a note without audio does not inherit the previous note's link.
		lastAudioUri = null;
		
		if(contentValues.containsKey("data")) {
			String data = contentValues.getAsString("data");
			
			if(!TextUtils.isEmpty(data)) {
				Uri audioUri = LgRichNote.getAudioUri(data);
				
				if(audioUri != null) {
					lastAudioUri = audioUri;
				}
			}
		}
		
		logger.finest("Restoring Audio Size: " + contentValues.get("audio_size"));
		return super.onContentValues(contentValues);
	}
	
	@Override
	protected void itemRestored(Uri uri) {
		super.itemRestored(uri);
		
		if(lastAudioUri != null) {
			// The id the new note received on insert.
			long id = ContentUris.parseId(uri);
			
			try {
				// parseId throws NumberFormatException when the last path segment is not a number
				// and UnsupportedOperationException for opaque URIs; such notes are logged and
				// left unpatched.
				long audioId = ContentUris.parseId(lastAudioUri);
				postRestorePatchIds.add(Pair.create(id, audioId));
			} catch(NumberFormatException | UnsupportedOperationException e) {
				logger.warning("Invalid URI cannot patch: " + lastAudioUri);
			}
		}
	}
	
	@Override
	public void postRestore() throws RestoreProviderException {
		super.postRestore();
		
		for(Pair<Long, Long> p : postRestorePatchIds) {
			// The backed-up audio id, used as the key into the URI map.
			String oldId = p.second.toString();
			
			if(getUriMap().uriExists(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, oldId)) {
				String newId = getUriMap().getNewId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, oldId);

				// When the audio kept its old id, the stored link is already correct and no update
				// is issued.
				if(!oldId.equals(newId)) {
					logger.fine("Updating Audio id on richnote from " + oldId + " to " + newId);
					
					// Built from the new id string, so the link matches the audio store's URI
					// form.
					Uri newMediaUri = Uri.withAppendedPath(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, newId);
					Uri richNoteUri = ContentUris.withAppendedId(LgRichNote.CONTENT_URI, p.first);
					// Reads the note's current data so that only its audio URI is replaced.
					String data = ContentUriUtils.getFirstString(getContentResolver(), richNoteUri, "data");
					data = LgRichNote.updateAudioUri(data, newMediaUri);
					
					ContentValues values = new ContentValues();
					values.put("data", data);
					
					getContentResolver().update(richNoteUri, values);
					logger.finest("Patched media uri on RichNote " + p.first + " to " + newMediaUri);
				}
			} else {
				// Audio not recorded in the URI map is logged and the note keeps its old link.
				logger.warning("Unable to find new id for " + ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, p.second));
			}
		}
	}
}
