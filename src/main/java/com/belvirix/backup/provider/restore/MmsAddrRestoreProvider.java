/*
 * Restores MMS address records. Each record's msg_id is remapped to the id its parent MMS
 * received, and contact_id is zeroed. Unless the address equals the token, a thread is found or
 * created for that address and written onto the restored message. Thread lookup opens the
 * telephony database directly, turns the address into a canonical_addresses id, then matches that
 * id against threads.recipient_ids. getUri reads the newMmsId that onContentValues set for the
 * current record, so the two must be called in that order.
 */
package com.belvirix.backup.provider.restore;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;

import com.google.inject.Inject;
import com.belvirix.android.content.CursorUtils;
import com.belvirix.android.content.IContentResolver;
import com.belvirix.android.content.Mms;
import com.belvirix.android.content.MmsAddr;
import com.belvirix.backup.content.ContentValuesResult;
import com.belvirix.backup.content.IContentUriMap;
import com.belvirix.backup.content.IUriBuilder;
import com.belvirix.backup.content.IncludePropertyFilter;
import com.belvirix.backup.imagefile.EntryType;
import com.belvirix.backup.imagefile.ImageEntryHeader;
import com.belvirix.backup.index.Category;
import com.belvirix.backup.index.Index;
import com.belvirix.backup.provider.ProviderContext;
import com.belvirix.backup.provider.ProviderUtils;

import java.util.HashMap;
import java.util.logging.Logger;

/**
 * <code>MmsAddrRestoreProvider</code> restores MMS address records.
 */
public class MmsAddrRestoreProvider extends ContentRestoreProviderBase implements IUriBuilder {

	private static final String[] MMS_ADDR_RESTORE_PROPERTIES = new String[]{
		"_id",
		"msg_id",
		"contact_id",
		"address",
		"type",
		"charset"
	};
	
	public final static EntryType ENTRY_ID = EntryType.MmsAddr;

	/**
	 * Address value for which onContentValues skips all thread work; it is static, so each
	 * constructor call reassigns it for every instance.
	 */
	private static String lastInsertAddressToken;

	/**
	 * New id of the parent MMS for the record being processed, or null when its old msg_id has no
	 * mapping; cleared at the start of each non-skipped onContentValues call.
	 */
	private String newMmsId;
	
	private final Logger logger;
	
	private final Context context;

	@Inject
	public MmsAddrRestoreProvider(Context context, IContentResolver contentResolver, IContentUriMap contentUriMap, Logger logger){
		super(Category.Sms,
				ENTRY_ID,
				contentResolver,
				contentUriMap,
				new IncludePropertyFilter(MMS_ADDR_RESTORE_PROPERTIES),
				null,
				MmsAddr.CONTENT_URI,
				"_id"
		);

		super.setUriBuilder(this);

		this.logger = logger;

		lastInsertAddressToken = "insert-address-token";

		this.context = context;
	}

	/**
	 * Returns the canonical_addresses _id for addr, trying an exact match first and then a suffix
	 * match; null when neither finds a usable row.
	 */
	private String GetExistingRecipientID(SQLiteDatabase db, String addr) {
		String rid = null;
		
		Cursor c = db.query("canonical_addresses", new String[] { "_id", "address" }, "address = ?", new String[] { addr }, null, null, null);
		if (c != null) {
		    if (c.moveToFirst()) {
		    	rid = CursorUtils.getStringValue(c, "_id");
		    	c.close();
		    }
		    else{
		    	c.close();
		    	
		    	// No Exact Match, trim string
		    	String newaddr = addr;
		    	// A leading "+" drops four characters, anything else drops one, e.g. "+4412345"
		    	// becomes "2345". On an empty addr substring throws, the exception is only logged,
		    	// and the LIKE search is skipped.
		    	try{
			    	if(addr.startsWith("+")){
			    		newaddr = addr.substring(4);
			    	}else{
			    		newaddr = addr.substring(1);
			    	}
		    	}catch(Exception e){
		    		logger.info(e.getMessage());
		    	}
		    	// The trimmed value is prefixed with % so an address ending with it matches; the
		    	// id is used only when exactly one row matches.
		    	Cursor d = newaddr.isEmpty() ? null : db.query("canonical_addresses", new String[] { "_id", "address" }, "address like ?", new String[] { "%" + newaddr }, null, null, null);
		    	if(d != null){
		    		if(d.getCount() == 1 && d.moveToFirst()){
		    			rid = CursorUtils.getStringValue(d, "_id");
		    		}
		    		d.close();
		    	}
		    }
		}
		else{
			logger.fine("Do we get here?");
		}
		return rid;
	}
	
	/**
	 * Inserts addr into canonical_addresses when no row matches, then looks it up again, so the
	 * second lookup may still resolve through the suffix match.
	 */
	private String GetRecipientID(SQLiteDatabase db, String addr) {
		String r = GetExistingRecipientID(db, addr);

		if (r == null) {
			ContentValues values = new ContentValues();
			values.put("address", addr);
			
			db.insert("canonical_addresses", null, values);
			
			r = GetExistingRecipientID(db, addr);
		}
		
		return r;
	}
	
	/**
	 * Maps every thread's recipient_ids string to its _id, so a later row with equal recipient_ids
	 * replaces an earlier one. A thread matches only when recipient_ids equals the single
	 * canonical id exactly. Getting that id may insert a canonical address as a side effect.
	 */
	public String GetExistingThreadID(SQLiteDatabase db, String address) {
		HashMap<String, String> ThreadList = new HashMap<String, String>();
		String canonicalID = GetRecipientID(db, address);
		
		Cursor c = db.query("threads", new String[] { "_id", "date", "snippet", "recipient_ids" }, null, null, null, null, null);
		if (c != null) {
		    if (c.moveToFirst()) {
		    	do {
		        	String threadID = CursorUtils.getStringValue(c, "_id");
		        	String recipientIds = CursorUtils.getStringValue(c, "recipient_ids");
		        	
		        	if(threadID != null){
		        		ThreadList.put(recipientIds, threadID);
		        	}
		        } while (c.moveToNext());
		    }

		    c.close();
		}
		
		return ThreadList.get(canonicalID);
	}
	
	/**
	 * Returns null when opening or querying the database throws SQLiteException; the exception is
	 * logged and the database is closed in finally.
	 */
	public String GetThreadID(String address) {

		String foundthreadID = null;
		SQLiteDatabase db = null;
	    try {
	            db = SQLiteDatabase.openDatabase("/data/data/com.android.providers.telephony/databases/mmssms.db", null, SQLiteDatabase.OPEN_READWRITE);

	    	foundthreadID = GetExistingThreadID(db, address); 
	    	
			if (foundthreadID == null) {
				// A new threads row gets only recipient_ids set, then the same lookup is repeated
				// to read back its _id.
				String canonicalID = GetRecipientID(db, address);
				ContentValues values = new ContentValues();
				values.put("recipient_ids", canonicalID);
				
				db.insert("threads", null, values);
				
				foundthreadID = GetExistingThreadID(db, address);
			}
	    } 
	    catch(SQLiteException e){
	    	logger.info("SQLiteDatabase Fail\n" + e.getMessage());
	    }
	    finally{
	    	if(db != null){
	    		db.close();
	    	}
	    }

	    return foundthreadID;
	}

	@Override
	public ContentValuesResult onContentValues(ContentValues contentValues) {
		ContentValuesResult result;
		
		if( super.onContentValues(contentValues) == ContentValuesResult.Skip )
		{
			//A Previous provider chose to skip this, honor their decision
			result =  ContentValuesResult.Skip;
		}
		else
		{
			String oldMsgId = contentValues.getAsString("msg_id");

			newMmsId = null;

			// Records whose old msg_id has no mapping keep their msg_id, and newMmsId stays null.
			if(getUriMap().uriExists(Mms.CONTENT_URI,  oldMsgId)) {
				newMmsId = getUriMap().getNewId(Mms.CONTENT_URI, oldMsgId);
				
				logger.fine("Updated MmsAddr.MSG_ID from " + oldMsgId + " to " + newMmsId);

				contentValues.put("msg_id", newMmsId);
			}
			
			// contact_id is always reset to 0 on restore.
			contentValues.put("contact_id", 0L);
			
			// Only the last path segment of newMmsId is appended, so a bare id such as "57" or a
			// full URI ending in "/57" both yield the Mms URI plus "/57". When unmapped, mmsbase
			// is the bare Mms URI.
			Uri.Builder uriBuilder = Mms.CONTENT_URI.buildUpon();
			if(newMmsId != null) uriBuilder.appendEncodedPath(Uri.parse(newMmsId).getLastPathSegment());
			
			Uri mmsbase = uriBuilder.build();
			
			
			String address = contentValues.getAsString("address");
			
			// Token records are processed with no thread lookup or message update.
			if(address.equals(new String(lastInsertAddressToken))){	
				result = ContentValuesResult.Process;
			}else{
				String recipientThreadId = GetThreadID(address);
				
				// Falls back to the mms-sms threadID query for this recipient; recipientThreadId
				// stays "0" when that cursor has no rows.
				if(recipientThreadId == null){
					String uristr = "content://mms-sms/threadID?recipient=" + address;
					Uri messagethreads = Uri.parse(uristr);
					recipientThreadId = "0";
					
					Cursor c = contentResolver.query(messagethreads);
					if (c.moveToFirst()) {
						recipientThreadId = c.getString(c.getColumnIndex("_id"));
					}
					
					c.close();
				}

				ContentValues values = new ContentValues();
				values.clear();
				values.put("thread_id", recipientThreadId);
				
				String threadID = null;
				// Reads the restored message's current thread_id; either caught exception leaves
				// threadID null.
				try{
					Cursor c = contentResolver.query(mmsbase,
							new String[]{"thread_id"},
							null,
							null,
							null);

					if(c != null && c.moveToFirst()){
						threadID = CursorUtils.getStringValue(c, "thread_id");
					}

					if(c != null)
						c.close();
				}catch(IllegalArgumentException ae){

				}catch(UnsupportedOperationException uoe){

				}
				
				// The restored message's thread_id is overwritten only when the message is mapped
				// and its thread_id is missing or shorter than 15 characters.
				if(newMmsId != null && (threadID == null || threadID.length() < 15)){
					// Writes the resolved thread_id onto the restored message at mmsbase.
					contentResolver.update(mmsbase, values);
				}
				
				result = ContentValuesResult.Process;
			}
		}
		
		return result;
	}

	@Override
	public void preRestore(ProviderContext providerContext) { }

	@Override
	public Uri getUri() {

		Uri uri;

		// newMmsId comes from the most recent onContentValues call; null yields a null URI after a
		// warning.
		if(newMmsId == null){

			logger.warning("Could not find mms to attach addr");

			uri = null;
		} else {
			Uri.Builder uriBuilder = Mms.CONTENT_URI.buildUpon();

			uriBuilder.appendEncodedPath(Uri.parse(newMmsId).getLastPathSegment());
			// Example: newMmsId "57" gives the Mms URI followed by "/57/addr".
			uriBuilder.appendEncodedPath("addr");

			uri = uriBuilder.build();
		}

		return uri;
	}

	@Override
	public boolean isSupported(Index catalog, ImageEntryHeader header) {

		boolean supported = false;

		// The base check runs only when the message category needs restoring; otherwise the result
		// is false.
		if(ProviderUtils.isMessageProviderRestoreRequired(context, catalog, header, getCategory())){
			supported = super.isSupported(catalog, header);
		}

		return supported;
	}

}
