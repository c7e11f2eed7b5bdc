package com.belvirix.android.content;

/*
 * LG Browser table contract
 */
public class LGBrowser {

	/**
	 * Extra bookmark columns in the LG browser table. MODIFIED and MODIFIED_TIME are two distinct
	 * columns.
	 */
	public static final class Bookmarks
	{
		public static final String MODIFIED = "modified";

		/**
		 * A flag to indicate whether a bookmark item is modifiable or not
		 * <P>Type: INTEGER</P>
		 */
		public static final String READONLY = "readonly";

		/**
		 * The time when the modification was made
		 * <P>Type: INTEGER</P>
		 */
		public static final String MODIFIED_TIME = "modified_time";
	}
}
