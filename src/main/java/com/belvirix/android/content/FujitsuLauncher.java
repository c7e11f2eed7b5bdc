/*
 * Holds column names and content URIs for a launcher settings provider whose favorites are spread
 * over numbered tables, plus a scene table and a system table. Favorites.getContentUri builds the
 * URI of one numbered favorites table. UriIterator walks those numbers from 0 upward, queries each
 * one, and stops at the first that returns no cursor. Scene and System expose fixed URIs under the
 * same authority.
 */
package com.belvirix.android.content;

import android.database.Cursor;
import android.net.Uri;

import com.belvirix.text.StringUtils;

import java.util.Iterator;
import java.util.logging.Logger;

public class FujitsuLauncher {
	private static Logger logger = Logger.getLogger(FujitsuLauncher.class.getName());

	/**
	 * The same authority string that the content URIs below spell out in full.
	 */
	public static final String AUTHORITY = "com.fujitsu.mobile_phone.home.settings";
	
	public static final class Favorites {
        public static final String CONTENT_DIRECTORY = "favorites";
        
        // Sprite extensions
        public static final String SPRITE_URI_SEQ = "_sprite_uri_seq";
        
        public static final String _ID = "_id";
        public static final String TITLE = "title";
        public static final String INTENT = "intent";
        public static final String CONTAINER = "container";
        public static final String SCREEN = "screen";
        public static final String CELL_X = "cellX";
        public static final String CELL_Y = "cellY";
        public static final String URI = "uri";
        public static final String ICON = "icon";
        public static final String ICON_PACKAGE = "iconPackage";
        public static final String ICON_RESOURCE = "iconResource";
        public static final String ICON_TYPE = "iconType";
        public static final String ITEM_TYPE = "itemType";
        public static final String APPWIDGET_ID = "appWidgetId";
        public static final String IS_SHORTCUT = "isShortcut";
        
        public static final String SPAN_X = "spanX";
        public static final String SPAN_Y = "spanY";
        public static final String DISPLAY_MODE = "displayMode";
        
        /**
         * Builds the favorites content URI for the given sequence number,
         * padded to two digits.
         * 
         * @param screen sequence number of the favorites table
         * @return favorites content URI
         */
        public static Uri getContentUri(int screen) {
        	// Joins the directory and the padded number with no separator, so 3 gives favorites03
        	// and 12 gives favorites12 under the authority.
        	return Uri.parse("content://com.fujitsu.mobile_phone.home.settings/" + CONTENT_DIRECTORY + StringUtils.leftPad(Integer.toString(screen), 2, "0"));
        }
        
        /**
         * Yields favorites-table URIs for sequence 0, 1, 2 and on while the provider answers a
         * query on each. Once the end is found, sequence is set to -1; after that hasNext returns
         * false and next throws.
         */
        public static class UriIterator implements Iterator<Uri> {
    		private final IContentResolver contentResolver;
    		private int sequence;
    		
    		public UriIterator(IContentResolver contentResolver) {
    			this.contentResolver = contentResolver;
    			sequence = 0;
    		}

    		/**
    		 * Each call runs a provider query on the current sequence, and only a null cursor
    		 * marks the end; an empty cursor still counts as a table. After the end, the provider
    		 * is never asked again.
    		 */
    		public boolean hasNext() {
    			if (this.sequence == -1) return false;
    			
    			boolean hasNext = false;
    			
    			Cursor c = null;
    			 
    			try {
    				Uri contentUri = Favorites.getContentUri(sequence);
    				c = contentResolver.query(contentUri);
    			} finally {
    				// Closes the probe cursor at once, since only whether it was null matters; the
    				// closed reference is still tested below for exactly that.
    				CursorUtils.safeClose(c);
    			}
    			
    			if (c != null) {
    				hasNext = true;
    			}
    			
    			if (!hasNext) {
    				this.sequence = -1;
    			}
    			
    			return hasNext;
    		}

    		/**
    		 * Returns the URI for the current sequence, then advances it. It does not probe the
    		 * provider itself, so callers must call hasNext first to stop at the end.
    		 */
    		public Uri next() {
    			if (this.sequence == -1) throw new IllegalStateException("Cannot call next() on iterator that is at end");
    			return Favorites.getContentUri(sequence++);
    		}

    		/**
    		 * The sequence of the URI last returned by next: -1 before the first call. Once
    		 * hasNext has reached the end, sequence is -1, so this returns -2.
    		 */
    		public int getLastSequence() {
    			return sequence - 1;
    		}
    		
    		public void remove() {
    			throw new UnsupportedClassVersionError("remove() not supported");
    		}
    	}
    }

	public static final class Scene {
		public static final String CONTENT_DIRECTORY = "scene";
		
		public static final String _ID = "_id";
		public static final String SCENE_NAME = "sceneName";
		public static final String SCENE_ID = "sceneId";
		public static final String WALLPAPER_TYPE = "wallpaperType";
		public static final String WALLPAPER_LIVE_PACKAGE_NAME = "wallpaperLivePackageName";
		public static final String WALLPAPER_LIVE_CLASSNAME = "wallpaperLiveClassName";
		public static final String WALLPAPER_LIVE_THUMB = "wallpaperLiveThumbnail";
		public static final String WALLPAPER_INDEX = "wallpaperNormalItemIndex";
		public static final String STATUS_BAR_SKIN_ID = "statusbarSkinId";
		public static final String THEME_ID = "themeId";
		
		/**
		 * A single fixed URI with no numbered suffix, unlike the favorites tables.
		 */
		public static final Uri CONTENT_URI = Uri.parse("content://com.fujitsu.mobile_phone.home.settings/" + CONTENT_DIRECTORY);
	}
	
	public static final class System {
		public static final String CONTENT_DIRECTORY = "system";
		
		public static final String _ID = "_id";
		public static final String CURRENT_SCENE_ID = "currentSceneId";
		
		public static final Uri CONTENT_URI = Uri.parse("content://com.fujitsu.mobile_phone.home.settings/" + CONTENT_DIRECTORY);
	}
}
