/*
 * Restores SMS entries from a backup image into the device's SMS content provider. The base class
 * is handed a fixed column whitelist and calls onContentValues for each record. On its first use
 * per instance, onContentValues tests whether optional column groups can be inserted on this
 * device, caches the answers, and removes the keys of any group that fails. restoreItem sets a
 * per-entry version flag before it delegates to the base class. After the restore, thread dates
 * and snippets can be refreshed either through the resolver or by writing the telephony database
 * at a fixed path, which must open read-write.
 */
package com.belvirix.backup.provider.restore;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.util.Log;

import com.google.inject.Inject;
import com.belvirix.android.content.ContentInsertSupported;
import com.belvirix.android.content.ContentUriUtils;
import com.belvirix.android.content.CursorUtils;
import com.belvirix.android.content.IContentResolver;
import com.belvirix.android.content.MmsSmsThread;
import com.belvirix.android.content.Sms;
import com.belvirix.backup.content.ContentValuesResult;
import com.belvirix.backup.content.IContentUriMap;
import com.belvirix.backup.content.IdentityUriBuilder;
import com.belvirix.backup.content.IncludePropertyFilter;
import com.belvirix.backup.imagefile.EntryHeader;
import com.belvirix.backup.imagefile.EntryType;
import com.belvirix.backup.imagefile.ImageEntryHeader;
import com.belvirix.backup.imagefile.storage.IImageReader;
import com.belvirix.backup.index.Category;
import com.belvirix.backup.index.Index;
import com.belvirix.backup.provider.ProviderUtils;
import com.belvirix.util.ActionUnary;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

public class SmsRestoreProvider extends ContentRestoreProviderBase {
	private static Logger logger = Logger.getLogger(ContentRestoreProviderBase.class.getName());

	/**
	 * Handed to the base class through an IncludePropertyFilter, so this list bounds which columns
	 * a restored record can carry; onContentValues can remove further groups after that.
	 */
	private static final String [] SMS_RESTORE_PROPERTIES = new String[] {
		"_id",
		"address",
		"date",
		"protocol",
		"read",
		"status",
		"type",
		"body",
		"reply_path_present",
		"subject",
		"index_on_sim",
		"locked",
	    "lgeMsgType",
		"lgeSiid",
		"lgeCreated",
		"lgeExpires",
		"lgeReceived",
		"lgeAction",
		"lgeSec",
		"lgeMac",
		"lgeDoc",
		"service_msg_sender_address",
        "modified",
        "modified_time",
		"service_center",
		"error_code",
		"seen",
		"doInstalled",
		"index_on_icc",
	    "dcs",
	    "original_address",
	    "reply_address",
	    "msg_boxtype"
	};

	public static final EntryType ENTRY_ID = EntryType.Sms;
	/**
	 * Reassigned on every onContentValues call and closed in that call's finally block, so it
	 * holds no open cursor between records.
	 */
	private Cursor queryCursor = null;
	private final Context context;
	/**
	 * Set for each entry by restoreItem: true when the entry version is above 2, false otherwise.
	 */
	boolean applysmsthreadreorder;

	/**
	 * Static, so the answer is shared by every instance: null means not yet probed, and the first
	 * call to supportsSEMCThreads fills it for the rest of the process.
	 */
	static Boolean deviceSupportsSEMCThreads = null;
        /**
         * Tri-state caches: null until the first accepted record probes them in onContentValues,
         * then fixed for the lifetime of this instance.
         */
        Boolean deviceSupportsHtcSMSFields;
	Boolean deviceSupportsLgeSMSFields;
	Boolean deviceSupportsLgeExtraFields;
	/**
	 * Computed once, in the constructor, by canAccessDatabase.
	 */
	Boolean deviceSupportsOEMThreads;
	/**
	 * The Sms content URI serves as both the identity URI builder and the target URI, with "_id"
	 * as the key column. The three probe flags start null so the first record triggers the insert
	 * tests, while the OEM-thread check opens the database file eagerly.
	 */
	@Inject
	public SmsRestoreProvider(Context context, IContentResolver contentResolver, IContentUriMap contentUriMap) {
		super(Category.Sms, ENTRY_ID, contentResolver, contentUriMap, 
			new IncludePropertyFilter(SMS_RESTORE_PROPERTIES), 
			new IdentityUriBuilder(Sms.getContentUri(contentResolver)),
			Sms.getContentUri(contentResolver), "_id");
		this.context = context;
		applysmsthreadreorder = false;
                deviceSupportsHtcSMSFields = null;
		deviceSupportsLgeSMSFields = null;
		deviceSupportsLgeExtraFields = null;
		deviceSupportsOEMThreads = canAccessDatabase("/data/data/com.android.providers.telephony/databases/mmssms.db");
	}

	/**
	 * Opening the database read-write and querying semc_threads both count as the test. Any
	 * SQLiteException, such as an unopenable file or a missing table, caches false, and so does a
	 * null cursor. The database is closed in finally either way, and later calls return the cached
	 * value without opening it again.
	 */
	public static Boolean supportsSEMCThreads() {
		if (deviceSupportsSEMCThreads == null) {
			SQLiteDatabase db = null;
			try {
				//check that the semc_threads table exists on the device
				db = SQLiteDatabase.openDatabase("/data/data/com.android.providers.telephony/databases/mmssms.db",null,SQLiteDatabase.OPEN_READWRITE);
				Cursor cursor = db.query("semc_threads", null, null, null, null, null, null);
				if (cursor != null) {
					cursor.close();
					deviceSupportsSEMCThreads = true;
				}
				else {
					deviceSupportsSEMCThreads = false;
				}
			} catch (SQLiteException e) {
				deviceSupportsSEMCThreads = false;
				Log.i("SpriteDebug", "SQLiteDatabase Fail, threads\n" + e.getMessage());
			} finally {
				if (db != null) {
					db.close();
				}
			}
		}
		return deviceSupportsSEMCThreads;
	}

    @Override
    public boolean isSupported(Index index, ImageEntryHeader imageEntryHeader) {
        boolean isSupported = false;
        // Only when ProviderUtils says a message restore is required for this category does the
        // base check run; otherwise this reports false.
        if (ProviderUtils.isMessageProviderRestoreRequired(this.context, index, imageEntryHeader, this.getCategory())) {
            isSupported = super.isSupported(index, imageEntryHeader);
        }
        return isSupported;
    }

	@Override
	public void restoreItem(EntryHeader entryHeader, IImageReader imageReader)
			throws Exception {
		// The flag is assigned on both branches for every entry, so a value from an earlier entry
		// never carries over: versions 1 and 2 clear it, and 3 or higher set it.
		if (entryHeader.getEntryVersion() > 2) {
			applysmsthreadreorder = true;
		}
		else {
			applysmsthreadreorder = false;
		}
		super.restoreItem(entryHeader, imageReader);
	}
	
	
    @Override 
	public ContentValuesResult onContentValues(ContentValues contentValues) {
    	// Records the base class skips are returned untouched. Records it accepts go through the
    	// probes, have unsupported keys stripped and are trimmed against the provider's columns,
    	// and are then always returned as Process.
    	ContentValuesResult result = super.onContentValues(contentValues);
    
    	if (result == ContentValuesResult.Skip) {    		
    		result= ContentValuesResult.Skip;
    	}    	
        else {

        	// Each probe runs only while its flag is null. A NullPointerException or
        	// SQLiteException is cached as false, so a failing probe is not repeated. Any other
        	// exception leaves the method with the flag still null, so the next record probes
        	// again.
        	if (deviceSupportsHtcSMSFields == null) {
        		try {
	            deviceSupportsHtcSMSFields = new ContentInsertSupported(getContentResolver(), Sms.getContentUri(contentResolver))
        			        .withValue("index_on_sim", "-1")
        		                .isSupported(true);
                 logger.fine("HTC SMS fields supported: " + deviceSupportsHtcSMSFields);
   	            } catch (NullPointerException npe) {
   	    		logger.finest("HTC SMS ContentInsertSupported test returned a NullPointerException");
                 deviceSupportsHtcSMSFields = false;
   	        } catch (SQLiteException sqle) {
               logger.finest("HTC SMS ContentInsertSupported test returned a SQLiteException");
    	    	deviceSupportsHtcSMSFields = false;
               }
            }


    		// Same pattern as the index_on_sim probe, testing "lgeSiid" as the representative
    		// column of the ten keys removed by removeLgeSmsFields.
    		if (deviceSupportsLgeSMSFields == null) {
    			try {
    				deviceSupportsLgeSMSFields = new ContentInsertSupported(getContentResolver(), Sms.getContentUri(contentResolver))
    				        .withValue("lgeSiid", "-1")
    				        .isSupported(true);
                    logger.fine("LGE SMS fields supported: " + deviceSupportsLgeSMSFields);
    			} catch (NullPointerException npe) {
    				logger.finest("LGE SMS ContentInsertSupported test returned a NullPointerException");
    	    		deviceSupportsLgeSMSFields = false;
    	    	} catch (SQLiteException sqle) {
                    logger.finest("LGE SMS ContentInsertSupported test returned a SQLiteException");
    	    		deviceSupportsLgeSMSFields = false;
    			}
    		}
    		// Only reply_address is tested, but a false result removes all five keys in
    		// removeLgeExtraFields.
    		if (deviceSupportsLgeExtraFields == null) {
    			try {
    				deviceSupportsLgeExtraFields = new ContentInsertSupported(getContentResolver(), Sms.getContentUri(contentResolver))
    				        .withValue("reply_address", "021177")
    				        .isSupported(true);
                    logger.fine("LGE Extra fields supported: " + deviceSupportsLgeExtraFields);
    			} catch (NullPointerException npe) {
    				logger.finest("LGE Extra ContentInsertSupported test returned a NullPointerException");
    	    		deviceSupportsLgeExtraFields = false;
    	    	} catch (SQLiteException sqle) {
                    logger.finest("LGE Extra ContentInsertSupported test returned a SQLiteException");
    	    		deviceSupportsLgeExtraFields = false;
    			}
    		}
    		// Unboxing here cannot meet null: to reach this line, each probe either assigned its
    		// flag or threw out of the method.
    		if (!deviceSupportsLgeSMSFields) {
				removeLgeSmsFields(contentValues);
    		}
    		if (!deviceSupportsLgeExtraFields) {
				removeLgeExtraFields(contentValues);
    		}

               // When supported, a record without index_on_sim gets "-1" only if its type is "1".
               // For example, type "1" gains index_on_sim = -1, while type "2" is left without the
               // key.
               if (deviceSupportsHtcSMSFields) {
                   //Make sure received HTC messages have an index_on_sim value set
                   if (!contentValues.containsKey("index_on_sim"))
        		if (contentValues.getAsString("type").equals(new String("1")))
                           contentValues.put("index_on_sim","-1");
               } else {
                   // When unsupported, the key is removed so the insert does not name a column the
                   // device's provider rejected in the probe.
                   if (contentValues.containsKey("index_on_sim")) {
        		    contentValues.remove("index_on_sim");
                   }
               }

            try {
                // A query of the target URI gives CursorUtils.getTrimedContentValues a cursor to
                // trim contentValues against. The finally block closes that cursor even if
                // trimming throws.
                queryCursor = this.getContentResolver().query(this.contentUri);
                CursorUtils.getTrimedContentValues(this.getContentResolver(), this.contentUri, contentValues, queryCursor);
            }
            finally {
                 CursorUtils.safeClose(queryCursor);
            }

    		result= ContentValuesResult.Process;

    	}    
    	
        return result;
    }

    private void removeLgeExtraFields(ContentValues contentValues) {
		// Five keys tied to the deviceSupportsLgeExtraFields probe, including "locked", so
		// "locked" is also dropped whenever that probe fails.
		contentValues.remove("locked");
		contentValues.remove("dcs");
		contentValues.remove("original_address");
		contentValues.remove("reply_address");
		contentValues.remove("msg_boxtype");
    }

    private void removeLgeSmsFields(ContentValues contentValues) {
        // Ten keys tied to the deviceSupportsLgeSMSFields probe.
        contentValues.remove("lgeMsgType");
        contentValues.remove("lgeSiid");
		contentValues.remove("lgeCreated");
		contentValues.remove("lgeExpires");
		contentValues.remove("lgeReceived");
		contentValues.remove("lgeAction");
		contentValues.remove("lgeSec");
		contentValues.remove("lgeMac");
		contentValues.remove("lgeDoc");
		contentValues.remove("service_msg_sender_address");
    }

	/*
	 * Touches the newest SMS of each thread so the provider updates the thread
	 */
	public void generateThreadsbyTouch() {

		// For each thread row, the thread's messages are read newest first, and the first
		// message's date is written back unchanged through its own item URI. For example, in a
		// thread holding messages dated 1000 and 2000, the 2000 message receives an update setting
		// date = 2000.
		String[] smsUpdateProjection = new String [] {
				"_id",
				"thread_id",
				"date"
			};
		Cursor threadCursor = null;
		Cursor smsCursor = null;
		try {
			threadCursor = contentResolver.query(MmsSmsThread.CONTENT_URI, null, null, null,null);		
			if (threadCursor != null) {
				if (threadCursor.moveToFirst()) {
					do {
						String threadID=CursorUtils.getStringValue(threadCursor, "_id");
						if (threadID != null) {
							String queryString = "Sms.THREAD_ID =?";
							// smsCursor is reassigned for each thread and closed inside the loop;
							// the finally block then calls safeClose on the last one again.
							smsCursor = contentResolver.query(Sms.getContentUri(contentResolver), smsUpdateProjection, queryString, new String[] { threadID }, "Sms.DATE DESC");
							if (smsCursor != null) {
								if (smsCursor.moveToFirst()) {
									String smsentryid = smsCursor.getString(smsCursor.getColumnIndex("_id"));
									long smstimestamp = smsCursor.getLong(smsCursor.getColumnIndex("date"));
									Uri.Builder uriBuilder = Sms.getContentUri(contentResolver).buildUpon();
							    	uriBuilder.appendEncodedPath(smsentryid);
							    	Uri smsentryuri = uriBuilder.build();
							    	ContentValues tvalues = new ContentValues();
							    	tvalues.clear();
									tvalues.put("date",smstimestamp);
									contentResolver.update(smsentryuri,tvalues);
								}
								smsCursor.close();
							}
						}
					} while (threadCursor.moveToNext());
				}
				threadCursor.close();
			}
		} catch (Exception e) {
			// Any exception ends the loop, so later threads are left untouched; the error is only
			// logged.
			Log.e(getClass().getName(), "Error Occur while generateThreadsbyTouch", e);
		} finally {
			CursorUtils.safeClose(smsCursor);
			CursorUtils.safeClose(threadCursor);
		}
	}
	
	
	/*
	 * Updates the threads tables directly in the database with the date and
	 * snippet of the newest SMS of each thread
	 */
	public void generateThreadsDirectly() {
		
		// All thread ids are collected, and threadCursor is closed, before any update is made to
		// the threads table.
		List<String> ThreadList = new ArrayList<String>();		
		
		String[] smsUpdateProjection = new String [] {
				"_id",
				"thread_id",
				"date",
				"body"
			};
		ContentResolver resolver = context.getContentResolver();		
		SQLiteDatabase db = null;
		Cursor smsCursor = null;

		try {

			//First get a list of the threads
			db = SQLiteDatabase.openDatabase("/data/data/com.android.providers.telephony/databases/mmssms.db",null,SQLiteDatabase.OPEN_READWRITE);
            Cursor threadCursor = db.query("threads", new String[]{"_id", "date", "snippet" }, null, null, null, null, null);

            if (threadCursor != null) {
               if (threadCursor.moveToFirst()) {
            	   do {
            		   String threadID=CursorUtils.getStringValue(threadCursor, "_id");
            		   if (threadID != null) {
            			   ThreadList.add(threadID);
            		   }
            	   } while (threadCursor.moveToNext());
            	}
            	threadCursor.close();
            }
            
            //Now go through the threads 
            
            for (String thisThread: ThreadList) {
					String queryString = "thread_id =?";
					// Messages are read through the resolver, but the writes go straight to the
					// threads table, and to semc_threads when it exists. Each write stores the
					// newest message's date and its body as the snippet.
					smsCursor = resolver.query(Sms.getContentUri(contentResolver), smsUpdateProjection, queryString, new String[] { thisThread }, "date DESC");
					if (smsCursor != null) {
						if (smsCursor.moveToFirst()) {
							long smstimestamp = smsCursor.getLong(smsCursor.getColumnIndex("date"));
							String smsbody = smsCursor.getString(smsCursor.getColumnIndex("body"));
							
							ContentValues tvalues = new ContentValues();
					    	tvalues.put("date",smstimestamp);
					    	tvalues.put("snippet", smsbody);
							db.update("threads", tvalues, "_id = ?", new String[] { thisThread });
							
							// supportsSEMCThreads opens its own connection only on its first call;
							// after that it returns the cached result.
							if (supportsSEMCThreads()) {
								db.update("semc_threads", tvalues, "_id = ?", new String[] { thisThread });
							}
						}
						smsCursor.close();
					}
				
			}
					
            // Runs after every thread has been updated; it deletes thread rows whose message_count
            // is 0.
            db.delete("threads", "message_count = 0", null); //remove empty threads
				
		} catch (SQLiteException e) {
			// Only SQLiteException is caught; other exceptions propagate after the finally block
			// closes the cursor and the database.
			Log.i("SpriteDebug", "SQLiteDatabase Fail\n" + e.getMessage());
		} finally {
			CursorUtils.safeClose(smsCursor);
			if (db != null) {
				db.close();
			}
		}



	}

	@Override
	public void postRestore() throws RestoreProviderException {
		// For every row of Thread.CONTENT_URI with a non-null thread_id, a ContentInsertSupported
		// probe runs with that thread_id, type 3 and body "Test". Any exception is logged at
		// finest and swallowed, so postRestore itself still returns normally.
		super.postRestore();

		 try {
        ContentUriUtils.forEach(this.getContentResolver(), com.belvirix.android.content.Thread.CONTENT_URI, 
                 new String[] { "thread_id" }, 
                 null,
                 null,
                 null,
                 
            new ActionUnary<Cursor>() {
				@Override
				public void execute(Cursor cursor) {
					String threadID = CursorUtils.getStringValue(cursor, "thread_id");
					
					if (threadID != null) {
						new ContentInsertSupported(getContentResolver(), Sms.getContentUri(contentResolver))
	                    .withValue("thread_id", threadID)
	                    .withValue("type", 3)
	                    .withValue("body","Test")
	                    .isSupported(true);
					}
												
				}
			}
        );
	} catch (Exception e) {
		logger.finest("Error when triggering threads to update the correct datetime: " + e.getMessage());	
	}
	}
	
    
              
	//Checks that the database file is writable and can be opened
    public boolean canAccessDatabase(String databasename) {
        // Returns true only when the file reports itself writable and a read-write open succeeds.
        // The connection is closed at once. A missing or read-only file returns false without any
        // open being attempted.
        boolean result = false;
        SQLiteDatabase db = null;
        
        File mmssmsDB = new File(databasename);
    	if (mmssmsDB.canWrite()) {
                 try {
			db = SQLiteDatabase.openDatabase(databasename,null,SQLiteDatabase.OPEN_READWRITE);
			if (db != null) {
			     db.close();
			     result = true;
			}
		}
                catch (SQLiteException e) {
			result = false;
		     }
	}
        return result;
    }
    
	
	
}
