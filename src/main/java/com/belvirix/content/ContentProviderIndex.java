/*
 * Records in the backup index how many items each category entry has, either by counting rows at a
 * content Uri, by summing per-row counts from an indexer, or by counting each child Uri under a
 * parent's rows. When a provider rejects the Uri with an IllegalArgumentException whose message
 * starts with "Unknown URL", the entry is marked unsupported instead; any other such exception
 * propagates.
 */
package com.belvirix.content;

import android.database.Cursor;
import android.net.Uri;

import com.belvirix.android.content.IContentResolver;
import com.belvirix.backup.content.IContentIndexer;
import com.belvirix.backup.index.Category;
import com.belvirix.backup.index.Index;
import com.belvirix.diagnostic.ArgumentNullException;
import com.belvirix.backup.imagefile.EntryType;

import java.util.logging.Logger;

public class ContentProviderIndex {
	private static Logger logger = Logger.getLogger(ContentProviderIndex.class
			.getName());
	private Index index;
	private final IContentResolver contentResolver;
	private final Category category;

	/**
	 * Index and resolver must not be null; category is not checked.
	 */
	public ContentProviderIndex(Index index, IContentResolver contentResolver,
			Category category) throws ArgumentNullException {
		if (index == null) {
			throw new ArgumentNullException("index");
		}

		if (contentResolver == null) {
			throw new ArgumentNullException("contentResolver");
		}

		this.index = index;
		this.contentResolver = contentResolver;
		this.category = category;
	}

	public void IndexUri(final Uri uri, final EntryType entryType) {
		int count = 0;
		try {
			count = this.contentResolver.getCount(uri);
		} catch (IllegalArgumentException e) {
			String msg = e.getMessage();
			if (msg != null && msg.startsWith("Unknown URL")) {
				this.index
						.setCategoryEntryItemUnsupported(this.category, entryType);
				logger.fine("Set index item " + this.category + "/" + entryType + " unsupported");
				return;
			}

			throw e;
		}

		// Reached only when getCount succeeded, so an entry marked unsupported never also gets a
		// count.
		this.index.updateCategoryEntryItem(this.category, entryType, count);
	}

	public void IndexUriByContent(final Uri uri, final EntryType entryType, IContentIndexer contentIndexer) {
		int count = 0;
		try {
			Cursor c = this.contentResolver.query(uri);
			try {
				if (c != null && c.moveToFirst()) {
					do {
						// The indexer decides how much each row counts; with rows giving 2, 0 and
						// 3 the stored total is 5, and an empty or null cursor stores 0.
						count += contentIndexer.getIndexCount(c);
					} while (c.moveToNext());
				}
			} finally {
				if (c != null) {
					c.close();
				}
			}
		} catch (IllegalArgumentException e) {
			String msg = e.getMessage();
			if (msg != null && msg.startsWith("Unknown URL")) {
				this.index
						.setCategoryEntryItemUnsupported(this.category, entryType);
				return;
			}

			throw e;
		}
		this.index.updateCategoryEntryItem(this.category, entryType, count);
	}
	
	public void IndexSubUri(Uri parentUri, String subDirectory, EntryType entryType) {
		try {
			Cursor c = this.contentResolver.query(parentUri, new String[] { "_id" }, null, null, null);
			try {
				if (c != null && c.moveToFirst()) {
					do {
						String _id = c.getString(c.getColumnIndex("_id"));
						Uri.Builder uriBuilder = parentUri.buildUpon();
						uriBuilder.appendEncodedPath(_id);
						uriBuilder.appendEncodedPath(subDirectory);
						Uri indexUri = uriBuilder.build();
						
						logger.finest("IndexSubUri " + indexUri);
						// Each child is counted and recorded separately through IndexUri, under
						// the same category and entry type.
						IndexUri(indexUri, entryType);
						
					} while (c.moveToNext());
				}
			} finally {
				if (c != null) {
					c.close();
				}
			}
		} catch (IllegalArgumentException e) {
			String msg = e.getMessage();
			if (msg != null && msg.startsWith("Unknown URL")) {
				this.index
						.setCategoryEntryItemUnsupported(this.category, entryType);
				return;
			}

			throw e;
		}
	}
}
