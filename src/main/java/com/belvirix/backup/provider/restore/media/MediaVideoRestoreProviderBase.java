package com.belvirix.backup.provider.restore.media;

import android.net.Uri;
import android.provider.MediaStore.Video;

import com.belvirix.android.content.IContentResolver;
import com.belvirix.backup.content.IContentUriMap;
import com.belvirix.backup.content.IdentityUriBuilder;
import com.belvirix.backup.content.IncludePropertyFilter;
import com.belvirix.backup.imagefile.EntryType;
import com.belvirix.backup.index.Category;

/**
 * Shared base for internal and external video restore. The category is always Category.Video, so
 * subclasses pass only their EntryType and content URI.
 */
public class MediaVideoRestoreProviderBase
	extends MediaContentRestoreProviderBase {
	
	public static final EntryType ENTRY_ID = EntryType.MediaVideo;
	
	/**
	 * The IncludePropertyFilter is built from this list. Video.Media._ID here is also the id
	 * property handed to the base.
	 */
	private static final String[] MEDIA_VIDEO_RESTORE_PROPERTIES = {
		/*
    	 * _ID, The unique ID for a row.
    	 * type: INTEGER (long)
    	 */
		Video.Media._ID,
    	
    	/*
    	 * DISPLAY_NAME, the display name of the file
    	 * type: TEXT
    	 */
    	Video.Media.DISPLAY_NAME,

    	/*
    	 * DATE_ADDED, the time the media file was first added
    	 * type: INTEGER (long)
    	 */
    	Video.Media.DATE_ADDED,
    	
    	/*
    	 * DATE_MODIFIED, the time the media file was last modified
    	 * type: INTEGER (long)
    	 */
    	Video.Media.DATE_MODIFIED,    	

        /*
         * The MIME type of the file
         * <P>Type: TEXT</P>
         */
    	Video.Media.MIME_TYPE,

        /*
         * The size of the file in bytes
         * <P>Type: INTEGER (long)</P>
         */
    	Video.Media.SIZE,

        /*
         * The title of the content
         * <P>Type: TEXT</P>
         */
    	Video.Media.TITLE,

        /*
         * The data stream for the file
         * <P>Type: TEXT</P>
         */
    	Video.Media.DATA,

        /*
         * The album the video file is from
         */
    	Video.Media.ALBUM,

        /*
         * The artist who created the video file
         */
    	Video.Media.ARTIST, 	

        /*
         * The bookmark of the video
         */
        Video.Media.BOOKMARK,

        /*
         * The name of the bucket the video file is in
         * <P>Type: TEXT</P>
         */
        Video.Media.BUCKET_DISPLAY_NAME,

        /*
         * The bucket_id
         */
        Video.Media.BUCKET_ID,

        /*
         * The category of the video
         */
        Video.Media.CATEGORY, 

        /**
         * The time the video was taken
         * <P>Type: INTEGER</P>
         */
    	Video.Media.DATE_TAKEN,
    	
        /**
         * The description of the video recording
         * <P>Type: TEXT</P>
         */
        Video.Media.DESCRIPTION,
        
        /**
         * The duration in milliseconds
         * <P>Type: INTEGER</P>
         */
        Video.Media.DURATION, 

        /**
         * Non-zero if the video file is private
         * <P>Type: INTEGER (boolean)</P>
         */
        Video.Media.IS_PRIVATE, 
        
        /*
         * The language of the video
         * <P>Type: TEXT</P>
         */
    	Video.Media.LANGUAGE, 

        /**
         * The latitude where the video was captured.
         * <P>Type: DOUBLE</P>
         */
        Video.Media.LATITUDE,
        
        /**
         * The longitude where the video was captured.
         * <P>Type: DOUBLE</P>
         */
        Video.Media.LONGITUDE,
        
        /**
         * The mini thumbnail of the video
         */
        Video.Media.MINI_THUMB_MAGIC,
        
        /**
         * A string value describing the resolution
         * (ie: 640x480)
         * <P>Type: TEXT</P>
         */
        Video.Media.RESOLUTION, 
        
        /**
         * A string that specifies a keyword or a list of keywords.
         * <P>Type: TEXT</P>
         */
        Video.Media.TAGS
	};
	
	public MediaVideoRestoreProviderBase(EntryType entryType,
			Uri videoUri,
			IContentResolver contentResolver,
			IContentUriMap contentUriMap) {		
		
		// The same URI is both the IdentityUriBuilder target and the contentUri, so rows are
		// restored into the URI they are keyed under.
		super(Category.Video, 
				entryType, 
				contentResolver, 
				contentUriMap,
				new IncludePropertyFilter(MEDIA_VIDEO_RESTORE_PROPERTIES),
				new IdentityUriBuilder(videoUri),
				videoUri,
				Video.Media._ID);
	}
}
