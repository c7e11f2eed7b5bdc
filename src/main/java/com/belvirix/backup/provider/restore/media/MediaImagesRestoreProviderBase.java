package com.belvirix.backup.provider.restore.media;

import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore.Images;

import com.belvirix.android.content.ContentUriUtils;
import com.belvirix.android.content.CursorUtils;
import com.belvirix.android.content.IContentResolver;
import com.belvirix.backup.content.IContentUriMap;
import com.belvirix.backup.content.IdentityUriBuilder;
import com.belvirix.backup.content.IncludePropertyFilter;
import com.belvirix.backup.content.RestoredUri;
import com.belvirix.backup.imagefile.EntryType;
import com.belvirix.backup.index.Category;
import com.belvirix.backup.provider.ProviderContext;
import com.belvirix.util.Predicate;

import java.util.List;
import java.util.logging.Logger;

/**
 * Shared base for internal and external image restore. Subclasses pass their own Category,
 * EntryType and content URI.
 */
public class MediaImagesRestoreProviderBase
	extends MediaContentRestoreProviderBase {

	private static final Logger logger = Logger.getLogger(MediaImagesRestoreProviderBase.class.getSimpleName());
	public static final EntryType ENTRY_ID = EntryType.MediaImage;

	/**
	 * Key under which the ProviderContext may hold the list of RestoredUri entries to keep. It
	 * must match the key used wherever that list is stored.
	 */
	public static final String PROVIDER_CONTEXT_FILTERED_MEDIA_IMAGES = "com.belvirix.backup.provider.restore.media.PROVIDER_CONTEXT_FILTERED_MEDIA_IMAGES";

	private List<RestoredUri> filteredMediaImages;

	private static final String[] MEDIA_IMAGES_RESTORE_PROPERTIES = {
		/*
    	 * _ID, The unique ID for a row.
    	 * type: INTEGER (long)
    	 */
    	Images.Media._ID,
    	
    	/*
    	 * DISPLAY_NAME, the display name of the file
    	 * type: TEXT
    	 */
    	Images.Media.DISPLAY_NAME,
    	
    	/*
    	 * MIME_TYPE, the MIME type of the file
    	 * type: TEXT
    	 */
    	Images.Media.MIME_TYPE,
    	
    	/*
    	 * TITLE, The title of the content
    	 * type: TEXT
    	 */
    	Images.Media.TITLE,
    	
    	/*
    	 * DATE_ADDED, the time the media file was first added
    	 * type: INTEGER (long)
    	 */
    	Images.Media.DATE_ADDED,
    	
    	/*
    	 * DATE_MODIFIED, the time the media file was last modified
    	 * type: INTEGER (long)
    	 */
    	Images.Media.DATE_MODIFIED,
    	
    	/*
    	 * DATA, The data stream for the files
    	 * type: TEXT
    	 */
    	Images.Media.DATA,
    	
    	/*
    	 * SIZE, the size of the file, in bytes
    	 * type: INTEGER
    	 */
    	Images.Media.SIZE, 
    	
    	/*
    	 * DATE_TAKEN, The time the image was taken, in millisec since Jan. 1, 1970.
    	 * type: INTEGER (long)
    	 */
    	Images.Media.DATE_TAKEN, 
    	
    	/*
    	 * BUCKET_ID, associated bucket id of the specific image
         * Types - UNSIGNED INTEGER, Read-only
    	 */
    	Images.Media.BUCKET_ID,

    	/*
    	 * DESCRIPTION, description of the image
         * Types - TEXT
    	 */
    	Images.Media.DESCRIPTION,
    	
    	/*
    	 * IS_PRIVATE, is the image "private"?
         * Types - INTEGER
    	 */
    	Images.Media.IS_PRIVATE,
    	
    	/*
    	 * LATITUDE, latitude where the image was captured
         * Types - DOUBLE
    	 */
    	Images.Media.LATITUDE,
    	
    	/*
    	 * LONGITUDE, longitude where the specific image was captured 
         * Types - DOUBLE
    	 */
    	Images.Media.LONGITUDE,
    	
    	/*
	     * MINI_THUMB_MAGIC, the mini thumbnail of the image
    	 */
    	Images.Media.MINI_THUMB_MAGIC, 
    	
    	/*
    	 * ORIENTATION, the orientation of the image
    	 */
    	Images.Media.ORIENTATION, 
    	
    	/*
    	 * PICASA_ID, the id of the image in Picasa
    	 */
    	Images.Media.PICASA_ID,
    	
	};

	public MediaImagesRestoreProviderBase(Category category,
			EntryType entryType,
			Uri contentUri,
			IContentResolver contentResolver,
			IContentUriMap contentUriMap) {
		
		super(category, 
				entryType, 
				contentResolver, 
				contentUriMap,
				new IncludePropertyFilter(MEDIA_IMAGES_RESTORE_PROPERTIES),
				new IdentityUriBuilder(contentUri),
				contentUri,
				Images.Media._ID);
	}

	@Override
	public void preRestore(ProviderContext providerContext) {
		// If the key is absent, the field keeps its prior value, which is null on a new instance,
		// so no row is kept back.
		if( providerContext.containsKey(PROVIDER_CONTEXT_FILTERED_MEDIA_IMAGES) ) {
			filteredMediaImages = providerContext.getList(PROVIDER_CONTEXT_FILTERED_MEDIA_IMAGES);		
		}

		// Same delete pass as the audio base. A row whose _ID matches the new id of a restored URI
		// in the list gets false from the predicate.
		ContentUriUtils.deleteFiltered(contentResolver, contentUri, idPropertyName, new Predicate<Cursor>() {
			@Override
			public boolean apply(Cursor t) {
				return !isFilteredFromDelete(CursorUtils.getLongValue(t, Images.Media._ID));
			}
		});
	}

	private boolean isFilteredFromDelete(long id) {
		if( filteredMediaImages != null ) {
			for( RestoredUri restoredUri : filteredMediaImages ) {
				long restoredId = ContentUris.parseId(restoredUri.getNewUri());
				if( restoredId == id ) {
					logger.finest("Skipping delete of " + restoredUri.getNewUri());
					return true;
				}				
			}
		}
		return false;
	}

}
