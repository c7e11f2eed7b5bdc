package com.belvirix.onlineservice;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.CharArrayBuffer;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;

import com.belvirix.network.NetworkHelper;

import java.util.ArrayList;
import java.util.logging.Logger;

public class OnlineService extends Service {
	Logger logger = Logger.getLogger(OnlineService.class.getName());
	
	private class OnlineManagerContentObserver extends
			ContentObserver {
		public OnlineManagerContentObserver() {
			super(new Handler());
		}

		@Override
		public void onChange(boolean selfChange) {
			logger.finer("Service ContentObserver received notification");
			updateFromProvider();
		}
		
	}

	private OnlineManagerContentObserver observer;
	private UploadUpdateThread updateThread;
	private boolean pendingUpdate;
	private ArrayList<UploadInfo> uploads;
	private CharArrayBuffer oldChars;
	private CharArrayBuffer newChars;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

    @Override
    public void onCreate() {
        super.onCreate();
        
		logger.info("OnlineService onCreate");

		uploads = new ArrayList<UploadInfo>();

        observer = new OnlineManagerContentObserver();
        getContentResolver().registerContentObserver(Online.Uploads.CONTENT_URI, true, observer);
        
        updateFromProvider();
    }

    
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		logger.info("OnlineService onStart");
		updateFromProvider();
	}

	@Override
	public void onDestroy() {
		getContentResolver().unregisterContentObserver(observer);
		logger.info("OnlineService onDestroy");
		super.onDestroy();
	}

	/**
	 * Sets the flag under the same lock the update thread uses to check and clear it. A change
	 * that arrives during a pass therefore triggers one more pass instead of a second thread.
	 */
	private void updateFromProvider() {
		synchronized (this) {
			pendingUpdate = true;
			if (updateThread == null) {
				updateThread = new UploadUpdateThread();
				updateThread.start();
			}
		}
	}

	private class UploadUpdateThread extends Thread {
		public UploadUpdateThread() {
			super("Upload Online Service");
		}

		@Override
		public void run() {
			android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
			boolean keepService = false;

			// for each update from the database, remember the
			// next time we should wake up.
			long wakeUp = Long.MAX_VALUE;
			// Each pass rereads the whole table. The loop ends only when a pass starts with no new
			// notification pending.
			while (true) {
				synchronized (OnlineService.this) {
					// updateThread is cleared and set only under this lock, so another thread here
					// means the single-thread rule was broken.
					if (updateThread != this) {
						throw new IllegalStateException(
								"multiple UpdateThreads in OnlineService");
					}
					if (!pendingUpdate) {
						updateThread = null;
						// The service stays alive only while some upload needs work right now
						// (nextAction returned 0 during the last pass).
						if (!keepService) {
							stopSelf();
						}
						if (wakeUp != Long.MAX_VALUE) {
							AlarmManager alarms = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
							if (alarms == null) {
								logger.severe(
										"couldn't get alarm manager");
							} else {
								logger.finer(
										"scheduling retry in " + wakeUp + "ms");
								Intent intent = new Intent("com.belvirix.intent.action.ONLINE_WAKEUP");
								intent.setClassName(getPackageName(),
										OnlineReceiver.class.getName());
								// wakeUp is a delay in milliseconds, not a time. For example, a
								// retry due in 60000 ms sets the alarm to the current clock plus
								// 60000.
								alarms.set(AlarmManager.RTC_WAKEUP, System
										.currentTimeMillis()
										+ wakeUp, PendingIntent.getBroadcast(
										OnlineService.this, 0, intent,
										PendingIntent.FLAG_ONE_SHOT));
							}
						}

						// no pending updates, release the string comparison
						// buffers
						oldChars = null;
						newChars = null;
						return;
					}
					pendingUpdate = false;
				}

				boolean isNetworkAvailable = NetworkHelper.isNetworkAvailable(OnlineService.this);
				boolean isNetworkRoaming = NetworkHelper.isNetworkRoaming(OnlineService.this);
				
				long now = System.currentTimeMillis();
	
				// Rows come sorted by _id because the loop below merges them against the uploads
				// list, which is kept in ascending id order.
				Cursor cursor = getContentResolver().query(
						Online.Uploads.CONTENT_URI,
						null,
						null,
						null,
						"_id");
	
				if (cursor == null) {
					// the cursor returned is null if the query failed, if we don't return here
					// we have a crash...
					synchronized (OnlineService.this) {
						updateThread = null;
					}
					return; 
				}
				
				try {
				cursor.moveToFirst();
				int arrayPos = 0;
	
				keepService = false;
				wakeUp = Long.MAX_VALUE;
				boolean isAfterLast = cursor.isAfterLast();
				int idColumn = cursor.getColumnIndexOrThrow("_id");
				// This is a merge of two ascending id sequences. For example, list [2, 5] against
				// cursor [3, 5, 7] removes 2, inserts 3, updates 5 and appends 7, leaving the list
				// equal to the cursor.
				while (!isAfterLast || arrayPos < uploads.size()) {
					UploadInfo entry;
					logger.finest("Upload loop isAfterLast=" + isAfterLast + " arrayPos=" + arrayPos + " uploads.size()=" + uploads.size());
					if (isAfterLast) {
						// We're at the end of the cursor but not at the end of
						// the array.
						// Go ahead and cancel the upload in progress, remove it
						// from the array,
						// and move to the next pair.
						int id = uploads.get(arrayPos).id;
						logger.finest("Array update: trimming " + id + " @ " + arrayPos);
						deleteUpload(arrayPos);
					} else {
						int id = cursor.getInt(idColumn);
	
						if (arrayPos == uploads.size()) {
							// We're at the end of the array (unwise to check
							// this first),
							// but not at end of the cursor.
							// Insert the new row at end-of-array, increment
							// arrayPos, and
							// move to the next cursor row.
							insertUpload(cursor, arrayPos, isNetworkAvailable, isNetworkRoaming, now);
							logger.fine("Array update: appending " + id + " @ " + arrayPos);
	
							// nextAction returns 0 for work due now, a positive delay in ms for a
							// later retry, and -1 for a completed upload. The smallest positive
							// delay becomes the alarm.
							long next = nextAction(arrayPos, now);
							if (next == 0) {
								keepService = true;
							} else if (next > 0 && next < wakeUp) {
								wakeUp = next;
							}
	
							arrayPos++;
							cursor.moveToNext();
							isAfterLast = cursor.isAfterLast();
						} else {
							entry = uploads.get(arrayPos);
							int arrayId = entry.id;
	
							if (arrayId < id) {
								// The array entry isn't in the cursor.
								// Remove it from the array, and leave the cursor
								// pointed at the current entry.
								logger.fine("Array update: removing " + arrayId + " @ " + arrayPos);
								deleteUpload(arrayPos);
							} else if (arrayId == id) {
								// This array entry matches the current cursor
								// entry. Update the
								// array entry to reflect the new cursor contents,
								// and increment both
								// to the next entry.
								updateUpload(cursor, arrayPos, isNetworkAvailable, isNetworkRoaming, now);
	
								long next = nextAction(arrayPos, now);
								if (next == 0) {
									keepService = true;
								} else if (next > 0 && next < wakeUp) {
									logger.finest("Array update: wakeUp now " + wakeUp);
									wakeUp = next;
								}
	
								arrayPos++;
								cursor.moveToNext();
								isAfterLast = cursor.isAfterLast();
							} else {
								// This entry is in the cursor but isn't in the
								// array.
								// Add it to the array at the current array entry,
								// and advance cursor
								// only.
								logger.fine("Array update: inserting " + id + " @ " + arrayPos);
								insertUpload(cursor, arrayPos, isNetworkAvailable, isNetworkRoaming, now);
	
								long next = nextAction(arrayPos, now);
								if (next == 0) {
									keepService = true;
								} else if (next > 0 && next < wakeUp) {
									wakeUp = next;
								}
	
								arrayPos++;
								cursor.moveToNext();
								isAfterLast = cursor.isAfterLast();
							}
						}
					}
				}
	
				} catch (RuntimeException e) {
					synchronized (OnlineService.this) {
						updateThread = null;
					}
					throw e;
				} finally {
					cursor.close();
				}
			}
		}

		/**
		 * Removes the oldest rows in the database if the count gets too high.
		 */
		@SuppressWarnings("unused")
		private void trimDatabase() {
			// Only completed rows (status 200 and up) are candidates, oldest lastmodified first,
			// so the newest 1000 are kept.
			Cursor cursor = getContentResolver().query(
					Online.Uploads.CONTENT_URI,
					new String[] { "_id" },
					"status >= '200'",
					null,
					"lastmodified");
			if (cursor == null) {
				// if we can't do basic queries in our own content
				// provider, give up
				logger.severe("null cursor in trimDatabase");
				return;
			}
			if (cursor.moveToFirst()) {
				// For example, 1005 completed rows give 5 deletes. Zero or fewer means nothing is
				// removed.
				int numDelete = cursor.getCount() - 1000;
				int columnId = cursor.getColumnIndexOrThrow("_id");
				while (numDelete > 0) {
					getContentResolver().delete(
							ContentUris.withAppendedId(
									Online.Uploads.CONTENT_URI,
									cursor.getLong(columnId)),
							null,
							null);
					// This stops early if the cursor runs out before the count does.
					if (!cursor.moveToNext()) {
						break;
					}
					numDelete--;
				}
			}
			cursor.close();
		}

		/**
		 * Keeps a local copy of the info about a transfer.
		 */
		private void insertUpload(Cursor cursor, int arrayPos, boolean networkAvailable, boolean networkRoaming, long now) {
			int statusColumn = cursor.getColumnIndexOrThrow("status");
			int numFailedColumn = cursor.getColumnIndexOrThrow("numfailed");
			int retryAfterColumn = cursor.getColumnIndexOrThrow("retryafter");
			

			String destination = cursor.getString(cursor.getColumnIndexOrThrow("destination"));
			logger.fine("Inserting upload for destination: "+destination);
			// An unknown destination throws here, which ends the whole update pass.
			IUploadManager uploadManager = UploadManagerFactory.getUploadManager(destination);
			
			UploadInfo uploadInfo = new UploadInfo(
					getApplicationContext(),
					uploadManager,
					cursor.getInt(cursor.getColumnIndexOrThrow("_id")),
					cursor.getString(cursor.getColumnIndexOrThrow("filename")),
					cursor.getInt(statusColumn),
					cursor.getInt(cursor.getColumnIndexOrThrow("control")),
					cursor.getInt(numFailedColumn),
					cursor.getInt(retryAfterColumn),
					cursor.getLong(cursor.getColumnIndexOrThrow("lastmodified")),
					cursor.getString(cursor.getColumnIndexOrThrow("notificationpackage")),
					cursor.getString(cursor.getColumnIndexOrThrow("notificationclass")),
					cursor.getString(cursor.getColumnIndexOrThrow("notificationextras")),
					cursor.getString(cursor.getColumnIndexOrThrow("data")));

			logger.fine("Upload adding new entry");
			logger.fine("Dest    : "+uploadManager.getDestinationName());
			logger.fine("ID      : "+uploadInfo.id);
			logger.fine("STATUS  : "+uploadInfo.status);
			logger.fine("FAILED_C: "+uploadInfo.numFailed);
			logger.fine("LAST_MOD: "+uploadInfo.lastMod);
			logger.fine("PACKAGE : "+uploadInfo.packageName);
			logger.fine("CLASS   : "+uploadInfo.className);
			logger.fine("EXTRAS : "+(uploadInfo.extras!=null?"yes":"no"));
			
			// Inserting at arrayPos keeps the list in the cursor's id order.
			uploads.add(arrayPos, uploadInfo);

			UploadInfo entry = uploadInfo;
			if (entry.canUseNetwork(networkAvailable, networkRoaming)) {
				if (entry.isReadyToStart(now)) {
					logger.fine("Service spawning thread to handle new tranfer " + entry.id);
					// hasActiveThread is set just before the thread starts. Seeing it already set
					// on a new entry means two threads would run one transfer.
					if (entry.hasActiveThread) {
						throw new IllegalStateException("Multiple threads on same transfer on insert");
					}
					// 192: running
					if (entry.status != 192) {
						entry.status = 192;
						ContentValues values = new ContentValues();
						values.put("status", entry.status);
						getContentResolver().update(
								ContentUris.withAppendedId(Online.Uploads.CONTENT_URI, entry.id), values, null, null);
						notifyThroughIntent(entry);
					}
					UploadThread uploadThread = new UploadThread(OnlineService.this, entry);
					// The flag and thread are recorded before start() so a later pass sees the
					// transfer as active.
					entry.hasActiveThread = true;
					entry.uploadThread = uploadThread;
					uploadThread.start();
				}
			} else {
				// 190: pending, 192: running; queue the transfer (193) until the network can be used
				if (entry.status == 0 || entry.status == 190
						|| entry.status == 192) {
					entry.status = 193;
					Uri uri = ContentUris.withAppendedId(Online.Uploads.CONTENT_URI, entry.id);
					ContentValues values = new ContentValues();
					values.put("status", 193);
					getContentResolver().update(uri, values, null, null);
					notifyThroughIntent(entry);
				}
			}
		}

		/**
		 * Updates the local copy of the info about a transfer.
		 */
		private void updateUpload(
				Cursor cursor,
				int arrayPos,
				boolean networkAvailable,
				boolean networkRoaming,
				long now) {
			int statusColumn = cursor.getColumnIndexOrThrow("status");
			int failedColumn = cursor.getColumnIndexOrThrow("numfailed");

			UploadInfo upload = uploads.get(arrayPos);

			upload.id = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
			// control is written while holding the upload's own lock, so threads that synchronize
			// on the same object see the new value.
			synchronized(upload) {
				upload.control = cursor.getInt(cursor.getColumnIndexOrThrow("control"));
			}
			int newStatus = cursor.getInt(statusColumn);
			// The broadcast fires only on the change from not completed to completed, not on every
			// pass.
			if (!Online.isStatusCompleted(upload.status) && Online.isStatusCompleted(newStatus)) {
				logger.info("Upload " + upload.id + " is cancelled");
				notifyThroughIntent(upload);
			}
			upload.status = newStatus;

			upload.numFailed = cursor.getInt(failedColumn);
			upload.retryAfter = cursor
					.getInt(cursor.getColumnIndexOrThrow("retryafter"));
			upload.lastMod = cursor
					.getLong(cursor.getColumnIndexOrThrow("lastmodified"));

			upload.packageName = stringFromCursor(upload.packageName, cursor, "notificationpackage");
			upload.className = stringFromCursor(upload.className, cursor, "notificationclass");

			// isReadyToRestart does not accept status 192, so an upload already marked running is
			// not started again on each pass.
			if (upload.canUseNetwork(networkAvailable, networkRoaming) && upload.isReadyToRestart(now)) {
				logger.fine("Service spawning thread to handle updated download " + upload.id);
				if (upload.hasActiveThread) {
					throw new IllegalStateException("Multiple threads on same transfer on update:" + upload);
				}
				upload.status = 192;
				ContentValues values = new ContentValues();
				values.put("status", upload.status);
				getContentResolver().update(
						ContentUris.withAppendedId(Online.Uploads.CONTENT_URI, upload.id), values, null, null);
				notifyThroughIntent(upload);
				UploadThread uploadThread = new UploadThread(OnlineService.this, upload);
				upload.hasActiveThread = true;
				upload.uploadThread = uploadThread;
				uploadThread.start();
			}
		}

		private long nextAction(int arrayPos, long now) {
			UploadInfo upload = uploads.get(arrayPos);

			// Completed: -1, no wake-up needed. Any non-queued state, or queued without failures:
			// 0, act now. For example, a queued retry due 30000 ms from now returns 30000.
			long wake = 0;
			if (Online.isStatusCompleted(upload.status)) {
				wake = -1;
			} else if (upload.status != 193) {
				wake = 0;
			} else if (upload.numFailed == 0) {
				wake = 0;
			} else {
				long restartTime = upload.restartTime();
				if (restartTime <= now) {
					wake = 0;
				} else {
					wake = restartTime - now;
				}
			}

			return wake;
		}

		/**
		 * Removes the upload from the array.
		 */
		private void deleteUpload(int arrayPos) {
			// A running upload is marked as cancelled (490)
			UploadInfo info = uploads.get(arrayPos);
			// Only the shared in-memory object is marked cancelled (490). Nothing is written to
			// the provider here.
			if ((info.status == 192)) {
				info.status = 490;
			}
			uploads.remove(arrayPos);
		}
	}

	/**
	 * Return a String that has the contents of a column, dealing with the
	 * case where the column contents haven't actually changed. The right
	 * thing happens whether or not oldColumn and newColumn are the same
	 * Strings (Java pointers). Does the (relatively inexpensive) test
	 * for containing the same contents first, then, if needed, copies in a
	 * new String.
	 * Also, does a test for null.
	 */
	private String stringFromCursor(String old, Cursor cursor,
		String column) {
		// The old String is returned when the column's contents are unchanged. The two buffers are
		// reused across calls and released when the update thread exits.
		int index = cursor.getColumnIndexOrThrow(column);
		if (old == null) {
    		return cursor.getString(index);
    	}
    	if (newChars == null) {
    		newChars = new CharArrayBuffer(128);
    	}
    	cursor.copyStringToBuffer(index, newChars);
    	int length = newChars.sizeCopied;
    	// A different length already proves the value changed, so no character comparison is
    	// needed.
    	if (length != old.length()) {
    		return cursor.getString(index);
    	}
    	if (oldChars == null || oldChars.sizeCopied < length) {
    		oldChars = new CharArrayBuffer(length);
    	}
    	char[] oldArray = oldChars.data;
    	char[] newArray = newChars.data;
    	old.getChars(0, length, oldArray, 0);
    	for (int i = length - 1; i >= 0; --i) {
    		if (oldArray[i] != newArray[i]) {
    			return new String(newArray, 0, length);
    		}
    	}
    	return old;
	}


	// notify one uploadInfo through an intent
	private void notifyThroughIntent(UploadInfo info) {
		// The notification URI is the single-row URI for this upload's id.
		Uri uri = Uri.parse(Online.Uploads.CONTENT_URI + "/" + info.id);
		info.sendIntentIfRequested(uri, this);
	}
}
