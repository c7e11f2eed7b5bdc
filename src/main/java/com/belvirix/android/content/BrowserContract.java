/*
 * Gives the browser provider's table URIs, each built by appending one path segment to the
 * authority URI.
 */
package com.belvirix.android.content;

import android.net.Uri;

/**
 * Content URIs of the browser provider (the hidden android.provider.BrowserContract, authority
 * "com.android.browser").
 */
public class BrowserContract {

	public static final String AUTHORITY = "com.android.browser";

	public static final Uri AUTHORITY_URI = Uri.parse("content://" + AUTHORITY);

	public static final class Bookmarks {
		public static final Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, "bookmarks");
	}

	public static final class History {
		public static final Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, "history");
	}

	public static final class Searches {
		public static final Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, "searches");
	}
}
