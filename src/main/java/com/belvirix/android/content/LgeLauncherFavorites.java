package com.belvirix.android.content;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Column names and URIs for tables of the launcher settings provider at AUTHORITY. Each URI is
 * built by string concatenation and Uri.parse, so the directory names are used exactly as written.
 */
public class LgeLauncherFavorites {

	/**
	 * Private, so callers reach these tables only through the CONTENT_URI values below.
	 */
	private static final String AUTHORITY = "com.lge.launcher2.settings";
	
	/**
	 * Takes _ID and _COUNT from BaseColumns instead of declaring its own.
	 */
	public static final class WorkspaceInfo implements BaseColumns {
        /**
         * The content:// style URL for this table.
         */
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + WorkspaceInfo.CONTENT_DIRECTORY);

		public static final String CONTENT_DIRECTORY = "workspaceinfo";

		/**
         * <P>Type: INTEGER</P>
         */
        public static final String WORKSPACE_NUM = "workspaceNum";

		public static final String DEFAULT_SCREEN = "default_screen";
		
		/*
	   	 * <P>Type: TEXT</P>
	   	 */
		public static final String THEME_NAME = "theme_name";
		
	}
	
	/**
	 * Does not implement BaseColumns, so it declares _ID itself.
	 */
	public static final class Wallaper {
		/**
	     * The content:// style URL for this table.
	     */
	    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + Wallaper.CONTENT_DIRECTORY);
	    
	    public static final String CONTENT_DIRECTORY = "wallpaper";

		/**
		 * The unique ID for a row.
		 * <P>Type: INTEGER</P>
		 */
		public static final String _ID = "_id";
		
		/*
	     * <P>Type: TEXT</P>
	     */
		public static final String TITLE = "title";	    
	    
        /*
         * <P>Type: TEXT</P>
         */
		public static final String URI = "uri";
		
		/*
	     * <P>Type: TEXT</P>
	     */
		public static final String THUMNAIL = "thumnail";
		
		/*
		 * <p>Type: INTEGER</p>
		 */
		public static final String POSITION = "position";
		
		/*
		 * <p>Type: TEXT </p>
		 */
		public static final String FILEPATH = "filepath";
	}

	/**
	 * Does not implement BaseColumns, so it declares _ID itself.
	 */
	public static final class Scenes {
        /**
		 * The content:// style URL for this table.
		 */
		public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/"	+ Scenes.CONTENT_DIRECTORY);

		public static final String CONTENT_DIRECTORY = "scenes";
		
		/**
		 * The unique ID for a row.
		 * <P>Type: INTEGER</P>
		 */
		public static final String _ID = "_id";

		/**
		 * <P>Type: TEXT</P>
		 */
		public static final String NAME = "name";

		/**
		 * <P>Type: INTEGER</P>
		 */
		public static final String SCREENIDX = "screenidx";

		/**
		 * <P>Type: INTEGER</P>
		 */
		public static final String SCREENNUM = "screennum";
		
		/**
		 * <P>Type: TEXT</P>
		 */
		public static final String CLASSNAME = "classname";
		
		public static final String WALLPAPERRES = "wallpaperres";
		
		public static final String WALLPAPERBITMAP = "wallpaperbitmap";

		public static final String SCENEIDX = "sceneidx";
		
		/**
		 * Seven per-screen columns numbered from 0. Code that walks them by index must stop at
		 * SCREEN6, because no column exists past it.
		 */
		public static final String SCREEN0 = "screen0";
		public static final String SCREEN1 = "screen1";
		public static final String SCREEN2 = "screen2";
		public static final String SCREEN3 = "screen3";
		public static final String SCREEN4 = "screen4";
		public static final String SCREEN5 = "screen5";
		public static final String SCREEN6 = "screen6";
		
		public static final String WALLPAPERTYPE = "wallpapertype";
		public static final String PACKAGENAME = "packagename";
	}	
}
