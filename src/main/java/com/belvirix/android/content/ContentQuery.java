/*
 * Holds the five query arguments unchanged, for a later ContentResolver.query call. The arrays are
 * stored and returned as given, not copied, so changes the caller makes to them show through the
 * getters.
 */
package com.belvirix.android.content;

import android.net.Uri;

/**
 * The arguments of one ContentResolver query: uri, projection, selection, selection arguments and
 * sort order.
 */
public class ContentQuery {
	private final Uri uri;
	private final String[] projection;
	private final String selection;
	private final String[] selectionArgs;
	private final String sortOrder;

	public ContentQuery(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		this.uri = uri;
		this.projection = projection;
		this.selection = selection;
		this.selectionArgs = selectionArgs;
		this.sortOrder = sortOrder;
	}

	public Uri getUri() {
		return uri;
	}

	public String[] getProjection() {
		return projection;
	}

	public String getSelection() {
		return selection;
	}

	public String[] getSelectionArgs() {
		return selectionArgs;
	}

	public String getSortOrder() {
		return sortOrder;
	}
}
