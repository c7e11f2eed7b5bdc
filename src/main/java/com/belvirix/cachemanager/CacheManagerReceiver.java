/*
 * Handles the upload-complete broadcast by reading the finished upload's status, destination and
 * title from the uploads content provider. The query runs through AsyncQueryHandler. Its callback
 * builds a CacheManagerEntries for the destination location and marks the row whose filename
 * equals the title as complete or failed.
 */
package com.belvirix.cachemanager;

import android.content.AsyncQueryHandler;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.belvirix.android.io.PathServer;
import com.belvirix.android.uploadmanager.UploadsContract;

import java.util.logging.Logger;

public class CacheManagerReceiver extends BroadcastReceiver {

	private static final Logger logger = Logger
			.getLogger(CacheManagerReceiver.class.getName());

	@Override
	public void onReceive(final Context context, Intent intent) {
		logger.info("Cache Manager receiver intent: " + intent);

		// Broadcasts with other actions are ignored.
		if (intent.getAction().equals(
				"com.belvirix.intent.action.UPLOAD_COMPLETE")) {

			final long uploadId = intent.getExtras().getLong(
					"extra_upload_id");

			final Uri uploadUri = UploadsContract.Upload.buildUploadUri(uploadId);
			AsyncQueryHandler queryHandler = new AsyncQueryHandler(context
					.getContentResolver()) {
				@Override
				protected void onQueryComplete(int token, Object cookie,
						Cursor cursor) {
					if (cursor != null) {
						if (cursor.moveToFirst()) {
							// Column indexes follow the projection order passed to startQuery:
							// status, destination, title.
							final int status = cursor.getInt(0);
							final String destination = cursor.getString(1);
							final String title = cursor.getString(2);

							// The destination names the location, so the row is looked up in that
							// location's cache, not in a fixed one.
							CacheManagerEntries cacheEntries = new CacheManagerEntries(
									context, destination, CacheManager
											.makeCacheFolder(new PathServer(),
													context, destination));

							if (UploadsContract.isStatusSuccess(status)) {
								logger.info("Update cache entry to complete:"
										+ title);
								// The title serves both as the filename to match and as the new
								// location id.
								cacheEntries.uploadComplete(title, title);
							} else { // failed
								logger.info("Update cache entry to failed:"
										+ title);
								cacheEntries.uploadFailed(title);
							}
						}
						// The cursor is closed even when it has no rows.
						cursor.close();
					}
				}
			};
			// The callback ignores the token and cookie.
			queryHandler.startQuery(-1, null, uploadUri, new String[] {
					"status",
					"destination",
					"title" }, null, null, null);
		}
	}
}
