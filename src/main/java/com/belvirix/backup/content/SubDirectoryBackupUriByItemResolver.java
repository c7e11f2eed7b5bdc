/*
 * Lists item IDs from a content query and builds a per-item URI by appending the ID and a fixed
 * subdirectory to the queried URI. getItemIds records the queried URI as the parent, so it must be
 * called before getItemUri, and each call replaces the parent that later getItemUri calls use. The
 * returned Iterable opens a fresh, lazily queried cursor for each iterator.
 */
package com.belvirix.backup.content;

import android.database.Cursor;
import android.net.Uri;

import com.belvirix.android.content.IContentResolver;
import com.belvirix.android.content.IQueryBuilder;

import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.logging.Logger;

public class SubDirectoryBackupUriByItemResolver implements
		BackupUriByItemResolver {
	private static final Logger logger = Logger.getLogger(SubDirectoryBackupUriByItemResolver.class.getSimpleName());

	private String subDirectory;
	private Uri parentUri;

	public SubDirectoryBackupUriByItemResolver(String subDirectory) {
		this.subDirectory = subDirectory;
	}

	@Override
	public Iterable<Long> getItemIds(final Uri uri, final IContentResolver contentResolver, final IQueryBuilder queryBuilder) {
		this.parentUri = uri;
		
		return new Iterable<Long>() {

			@Override
			public Iterator<Long> iterator() {
				return new IdFromQueryIterator(uri, contentResolver, queryBuilder);
			}
		};
	}
	
	private class IdFromQueryIterator implements Iterator<Long> {
		private final Uri uri;
		private final IContentResolver contentResolver;
		private final IQueryBuilder queryBuilder;
		
		private boolean moreData;
		private Cursor cursor;

		public IdFromQueryIterator(Uri uri, IContentResolver contentResolver, IQueryBuilder queryBuilder) {
			this.uri = uri;
			this.contentResolver = contentResolver;
			this.queryBuilder = queryBuilder;
			this.moreData = true;
		}

		/**
		 * The first call runs the query and reports whether any row exists. Each later call
		 * advances the cursor, so hasNext and next must alternate or rows are skipped. The cursor
		 * is closed once the rows run out.
		 */
		@Override
		public boolean hasNext() {
			if(!moreData) {
				logger.info("hasNext(): already complete");
				return false;
			} else {
				if(cursor == null) {
					cursor = createCursor();
					
					logger.info("hasNext(): Created cursor: " + cursor);
					if(cursor != null) {
						logger.info("hasNext(): Cursor count: " + cursor.getCount());
					}
					
					// The cursor is already positioned on its first row:
					moreData = (cursor != null && cursor.getCount() > 0);
					
					return moreData;
				} else {
					moreData = cursor.moveToNext();
					logger.info("hasNext(): moreData now : " + moreData);
					if(!moreData) {
						cursor.close();
					}
					return moreData;
				}
			}
		}

		@Override
		public Long next() {
			// createCursor projects only _id, so column 0 holds it.
			if(moreData) {
				// Column 0 is ID:
				return cursor.getLong(0);
			} else {
				logger.info("next(): already complete throwing NoSuchElementException");
				throw new NoSuchElementException();
			}
		}
		
		@Override
		public void remove() {
			throw new UnsupportedOperationException("Iterator does not support remove");
		}

		/**
		 * Closes a cursor left open when iteration stops before the end.
		 */
		@Override
		protected void finalize() throws Throwable {
			try {
				if(cursor != null && !cursor.isClosed()) {
					cursor.close();
				}
			} finally {
				super.finalize();
			}
		}

		private Cursor createCursor() {
            // This also stores the cursor in the field. An empty result is closed here and null is
            // returned, which hasNext treats as no data.
            cursor = contentResolver.query(uri, new String[] { "_id" }, queryBuilder.getSelection(), queryBuilder.getSelectionArgs(), queryBuilder.getSortOrder());

			// Already calling moveToFirst, hence this check:
			if(cursor != null && cursor.moveToFirst()) {
				return cursor;
			} else {
				if(cursor != null) {
					cursor.close();
				}
				moreData = true;
				return null;
			}
		}
	}
	
	@Override
	public Uri getItemUri(long id) {
		// For a parent .../items, ID 42 and subdirectory parts, the result is .../items/42/parts;
		// appendEncodedPath adds the subdirectory without re-encoding it.
		Uri.Builder builder = parentUri.buildUpon();
		builder.appendEncodedPath(Long.toString(id));
		builder.appendEncodedPath(subDirectory);
		return builder.build();
	}

}
