/*
 * Wraps a platform ContentResolver behind IContentResolver and passes most calls straight through.
 * Overloads that omit arguments fill in null for the selection, its arguments or the sort order.
 * The two probing helpers, uriExists and getCount, first query with only the _id column. If the
 * provider rejects that column with IllegalArgumentException or SQLiteException, they retry with a
 * null projection. uriExists then turns provider errors whose messages start with known
 * unknown-URI or missing-table texts into false, and rethrows the rest.
 */
package com.belvirix.android.content;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class DefaultContentResolver implements IContentResolver {

	/**
	 * The wrapped resolver, returned unchanged by getResolver so callers can reach resolver calls
	 * not wrapped here.
	 */
	ContentResolver contentResolver;
	
	public DefaultContentResolver(ContentResolver contentResolver) {
		this.contentResolver = contentResolver;
	}
	
	/**
	 * A null projection, selection, arguments and sort order asks for every column of every row
	 * the URI addresses, in the provider's default order.
	 */
	public Cursor query(Uri contentUri) {
		return contentResolver.query(contentUri, null, null, null, null);
	}
	
	/**
	 * Takes all five query parts from the builder, so the builder must not be null.
	 */
	public Cursor query(Uri contentUri, IQueryBuilder queryBuilder) {
		return contentResolver.query(
				contentUri, 
				queryBuilder.getProjections(), 
				queryBuilder.getSelection(), 
				queryBuilder.getSelectionArgs(), 
				queryBuilder.getSortOrder()
		);
	}

	public Cursor query(Uri contentUri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return contentResolver.query(contentUri, projection, selection, selectionArgs, sortOrder);
	}

	/**
	 * Unpacks the query object into the five-argument overload, so both paths reach the resolver
	 * the same way.
	 */
	public Cursor query(ContentQuery query) {
		return this.query(query.getUri(), query.getProjection(), query.getSelection(), query.getSelectionArgs(), query.getSortOrder());
	}
	
	public Uri insert(Uri uri, ContentValues values) {
		return contentResolver.insert(uri, values);
	}
	
	/**
	 * With a null where clause and null arguments, the update covers whatever rows the URI itself
	 * addresses; the result is the provider's count of changed rows.
	 */
	public int update(Uri uri, ContentValues values) {
		return contentResolver.update(uri, values, null, null);
	}
	
	/**
	 * Null where and arguments, so the URI alone chooses the rows to delete.
	 */
	public int delete(Uri uri) {
		return contentResolver.delete(uri, null, null);
	}
	
	public int delete(Uri uri, String where, String[] selectionArgs) {
		return contentResolver.delete(uri, where, selectionArgs);
	}
	
	/**
	 * Returns true once any query on the URI completes, even with a null or empty cursor, so true
	 * means the provider accepts the URI, not that it has rows.
	 */
	public boolean uriExists(Uri contentUri) {
		// Fall back to a query without projection when the _id column is not available

		Cursor c = null;
		try {
			// The inner catches cover only the _id probe; the retry with a null projection sits
			// outside them, so its failures fall through to the outer handlers below.
			try {
				c = query(contentUri, new String[] { "_id" }, null, null, null);
			} catch (IllegalArgumentException e) {
				c = query(contentUri, null, null, null, null);
			} catch (SQLiteException e) {
				c = query(contentUri, null, null, null, null);
			}

			if (c != null) {
				c.close();
			}
			return true;
		} catch (IllegalArgumentException e) {
			// The message prefix separates an unrecognised URI, which gives false, from a real
			// failure, which is rethrown; a null message is always rethrown.
			if (e.getMessage() != null && (e.getMessage().startsWith("Unknown URL")
					|| e.getMessage().startsWith("URI")
					|| e.getMessage().startsWith("Unknown URI")))
				return false;
			throw e;
		} catch (IllegalStateException e) {
			if (e.getMessage() != null && e.getMessage().startsWith("Unrecognized URI"))
				return false;
			throw e;
		} catch (UnsupportedOperationException e) {
			if (e.getMessage() != null && (e.getMessage().startsWith("Unknown URL")
					|| e.getMessage().startsWith("URI")))
				return false;
			throw e;
		} catch (SQLiteException s) {
			if (s.getMessage() != null && s.getMessage().startsWith("no such table"))
				return false;
			throw s;
		} catch (RuntimeException e) {
			if (e.getMessage() != null && e.getMessage().contains("Unrecognized URI"))
				return false;
			throw e;
		}
	}
	
	public void notifyChange(Uri uri) {
		contentResolver.notifyChange(uri, null);
	}
	
	public int getCount(Uri uri) {
		return this.getCount(uri, null, null);
	}
	
	/**
	 * Counts through an _id-only projection to keep the cursor narrow, and gives 0 when the
	 * provider returns a null cursor. For example, a provider without an _id column throws
	 * IllegalArgumentException, and generalCount then redoes the count with all columns.
	 */
	public int getCount(Uri uri, String selection, String[] selectionArgs) {
		int count = 0;
		
		try {
			String projection[] = new String[] { "_id" };
			Cursor cursor = query(uri, projection, selection, selectionArgs, null);
			if (cursor != null) {
				count = cursor.getCount();
				cursor.close();
			}
		} catch (IllegalArgumentException e) {
			count = generalCount(uri, selection, selectionArgs);
		} catch (SQLiteException s) {
			count = generalCount(uri, selection, selectionArgs);
		}
		
		return count;
	}
	
	/**
	 * Counts the rows matching the selection with no projection. A null cursor gives 0.
	 */
	private int generalCount(Uri uri, String selection, String[] selectionArgs) {
		int count = 0;
		Cursor cursor = query(uri, null, selection, selectionArgs, null);
		
		if (cursor == null) {
			count = 0;
		} else {
			count = cursor.getCount();
			cursor.close();
		}
		
		return count;
	}
	
	/**
	 * Passes the batch through unchanged; RemoteException and OperationApplicationException reach
	 * the caller as thrown.
	 */
	public ContentProviderResult[] applyBatch(String authority, ArrayList<ContentProviderOperation> operations) throws RemoteException, OperationApplicationException {
		return contentResolver.applyBatch(authority, operations);
	}
	
	public ContentResolver getResolver() {
		return contentResolver;
	}
	
	public InputStream openInputStream(Uri fileUri) throws IOException {
		return contentResolver.openInputStream(fileUri);
	}
	
	public OutputStream openOutputStream(Uri newUri) throws IOException {
		return contentResolver.openOutputStream(newUri);
	}

	/**
	 * The mode string goes to the platform as given, for example r or rw.
	 */
	public ParcelFileDescriptor openFileDescriptor(Uri uri, String mode) throws FileNotFoundException {
		return contentResolver.openFileDescriptor(uri, mode);
	}
	
}
