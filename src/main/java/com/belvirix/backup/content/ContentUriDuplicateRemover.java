/*
 * Deletes original content rows that a restore has duplicated. For each restored entry whose new
 * URI is set and differs from the original, it queries both URIs, compares the chosen metadata
 * columns, and deletes the original only when both rows exist and every compared column matches.
 * isMatch is the overridable hook, and by default it just runs the column comparison.
 */
package com.belvirix.backup.content;

import android.database.Cursor;

import com.belvirix.android.content.CursorUtils;
import com.belvirix.android.content.IContentResolver;
import com.belvirix.backup.provider.FilterList;
import com.belvirix.util.ObjectUtils;

import java.util.logging.Logger;

public class ContentUriDuplicateRemover {
	private static final Logger logger = Logger.getLogger(ContentUriDuplicateRemover.class.getSimpleName());
	
	public void removeDuplicates(IContentResolver contentResolver,
			FilterList<RestoredUri> sourceUriTables, String[] matchMetadataColumns) {
		for(RestoredUri uri : sourceUriTables.getList()) {
			// The null check must come before hasSameUri, which calls equals on the new URI.
			if(uri.getNewUri() != null && !uri.hasSameUri()) {
				Cursor originalCursor = null;
				boolean match = false;
				try {
					originalCursor = contentResolver.query(uri.getOriginalUri());
					if(CursorUtils.moveToFirst(originalCursor)) {
						logger.finest(uri.getOriginalUri() + " is still present");
						Cursor newCursor = null;
						try {
							logger.finest("Checking if " + uri.getNewUri() + " is a dupe");
							newCursor = contentResolver.query(uri.getNewUri());
							if(CursorUtils.moveToFirst(newCursor)) {
								match = isMatch(originalCursor, newCursor, matchMetadataColumns);
							} else {
								logger.warning("Cannot find new uri " + uri.getNewUri());
							}
						} finally {
							CursorUtils.safeClose(newCursor);
						}
					} else {
						logger.finest(uri.getOriginalUri() + " is no longer present");
					}
				} finally {
					CursorUtils.safeClose(originalCursor);
				}
				// match stays false unless both queries returned a row, and the delete runs only
				// after both cursors are closed.
				if(match) {
					logger.finest("Deleting original duplicate uri " + uri.getOriginalUri());
					contentResolver.delete(uri.getOriginalUri());
				}
			}
		}
	}

	protected boolean isMatch(Cursor originalCursor, Cursor newCursor, String[] matchMetadataColumns) {
		return isMetadataMatch(originalCursor, newCursor, matchMetadataColumns);
	}
	
	/**
	 * A column missing from both cursors is skipped, a column missing from only one counts as a
	 * mismatch, and values are compared as strings. An empty column array returns true, so the
	 * original is then deleted whenever both rows exist.
	 */
	protected boolean isMetadataMatch(Cursor originalCursor, Cursor newCursor,
			String[] matchMetadataColumns) {
		for(String column : matchMetadataColumns) {
			int originalColumnIndex = originalCursor.getColumnIndex(column);
			int newColumnIndex = newCursor.getColumnIndex(column);
			if(originalColumnIndex == -1 && newColumnIndex == -1) {
				logger.fine(column + " not found in either cursor");
			} else if(originalColumnIndex == -1 || newColumnIndex == -1) {
				logger.finest("Found column value mismatch in " + column);
				return false;
			} else {
				String originalValue = originalCursor.getString(originalColumnIndex);
				String newValue = newCursor.getString(newColumnIndex);
				if(ObjectUtils.notEqual(originalValue, newValue)) {
					logger.finest("Found column value mismatch in " + column);
					return false;
				}
			}
		}
		return true;
	}

}
