/*
 * Restores backed-up MMS rows into the MMS content provider through the shared content-restore
 * base, and afterwards rebuilds the conversation thread table directly in the telephony SQLite
 * database. For each item, onContentValues keeps the date for itemRestored to write back onto the
 * new row. The first call to onContentValues also checks whether the provider accepts two groups
 * of optional columns, and later calls strip any group it refuses. postRestore runs the base hook
 * and then UpdateThreads. UpdateThreads gathers thread ids from the threads and pdu tables and,
 * for each thread, copies the date and snippet of the newer of its latest SMS and latest MMS into
 * the threads row.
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
import com.belvirix.android.content.CursorUtils;
import com.belvirix.android.content.IContentResolver;
import com.belvirix.android.content.Mms;
import com.belvirix.android.content.Sms;
import com.belvirix.backup.content.ContentValuesResult;
import com.belvirix.backup.content.IContentUriMap;
import com.belvirix.backup.content.IdentityUriBuilder;
import com.belvirix.backup.content.IncludePropertyFilter;
import com.belvirix.backup.imagefile.EntryType;
import com.belvirix.backup.imagefile.ImageEntryHeader;
import com.belvirix.backup.index.Category;
import com.belvirix.backup.index.Index;
import com.belvirix.backup.provider.NetworkOperator;
import com.belvirix.backup.provider.ProviderUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Logger;

public class MmsRestoreProvider extends ContentRestoreProviderBase {
	private static Logger logger = Logger.getLogger(MmsRestoreProvider.class.getName());

	/**
	 * IncludePropertyFilter keeps only these keys from each backed-up row. The trailing optional
	 * columns are listed here so they get through the filter, and onContentValues removes them
	 * again on devices whose provider rejects them.
	 */
	private static final String[] MMS_RESTORE_PROPERTIES = { "_id", "thread_id", "date", "msg_box", "read", "m_id",
			                                                 "sub", "sub_cs", "ct_t", "ct_l", "exp", "m_cls",
			                                                 "m_type", "v", "m_size", "pri", "rr", "rpt_a",
			                                                 "resp_st", "st", "tr_id", "retr_st", "retr_txt",
			                                                 "retr_txt_cs", "read_status", "ct_cls", "resp_txt",
			                                                 "d_tm", "d_rpt", 
									                         "locked", "r_apl_id", "apl_id", "sub_id",
	 							             "group_id", "save_call_type", "msg_boxtype", "app", "auth",
							                 "charge", "locate_req", "fwd", "replyfwd", "editable", 
							                 "font_color", "ktauthrand", "ktauths1", "ktapplicationdata",
							                 "alerting", "alert_time",  "type", "name", "tag", "tag_eng",
							                 "address", "spam_report", "reserve_time", "chatting_read_reply",
							          		 "delivery_read_confirm", "sender_num"};

	public static final EntryType ENTRY_ID = EntryType.Mms;

	private final Context context;

	/**
	 * Null means not yet checked. The first onContentValues call sets it, and every later item on
	 * the same instance reuses the answer.
	 */
	Boolean deviceSupportsLgeMmsFields = null;
	Boolean deviceSupportsTagField = null;

	@Inject
	public MmsRestoreProvider(Context context, IContentResolver contentResolver, IContentUriMap uriMap) {

		// MMS entries are filed under the Sms category, so they are grouped with text messages in
		// the index.
		super(Category.Sms, ENTRY_ID, contentResolver, uriMap,
				  new IncludePropertyFilter(MMS_RESTORE_PROPERTIES),
				  new IdentityUriBuilder(Mms.CONTENT_URI), Mms.CONTENT_URI, "_id");
		
		this.context = context;		
	}
	
	// Works directly on the telephony provider's database file rather than through content URIs
	public void UpdateThreads(){

		// Thread ids are kept as strings in insertion order. Ids from pdu are added only when not
		// already present, so each thread is handled once.
		List<String> ThreadList = new ArrayList<String>();
		SQLiteDatabase db = null;
		Cursor c;
		Cursor c2 = null;
		String[] mmsUpdateProjection = new String[] { "_id", "thread_id", "date", "sub", "sub_cs", "read" };
		String[] smsUpdateProjection = new String[] { "_id", "thread_id", "date",
			        "type", "body"};
		ContentResolver resolver = context.getContentResolver();
		
		logger.finest("In UpdateThreads Function");

		try{
			// Read-write access is needed because threads and canonical_addresses are updated and
			// inserted into below. If the file cannot be opened, the SQLiteException goes straight
			// to the catch and no thread is touched.
			db = SQLiteDatabase.openDatabase("/data/data/com.android.providers.telephony/databases/mmssms.db", null, SQLiteDatabase.OPEN_READWRITE);
		
			logger.finest("About to query thread table");
			// Existing thread rows are included, so a thread with no remaining messages is still
			// visited and gets date 0, which lets the final delete remove it.
			c=db.query("threads", new String[] { "_id", "date", "snippet" },null,null,null,null,null);
			if(c != null){
				logger.finest("thread table not null");
				// get the thread list				
			    if (c.moveToFirst()) {
			    	do{
			    	  String threadID = CursorUtils.getStringValue(c,"_id");
			    	  logger.finest("Thread ID:" + threadID);
			    	  if(threadID != null){
			    		  logger.finest("Thread ID:" + threadID + " added");
			    		  ThreadList.add(threadID);
			    	  }
			    	} while(c.moveToNext());
			    }
			    c.close();
			}

			logger.finest("About to query pdu table");
			// add threads referenced in the pdu table
			c=db.query("pdu", new String[] { "thread_id" },null,null,null,null,null);
			if(c != null){
				logger.finest("pdu table not null");

			    if (c.moveToFirst()) {
			    	do{
			    	  String threadID = CursorUtils.getStringValue(c,"thread_id");
			    	  logger.finest("pdu table Thread ID:" + threadID);
			    	  if((threadID != null) && (ThreadList.contains(threadID) == false)){
			    		  logger.finest("pdu Thread ID:" + threadID + " added");
			    		  ThreadList.add(threadID);
			    	  }
			    	} while(c.moveToNext());
			    }
			    c.close();
			}

			// set up the list of phone numbers from ADDR
			HashMap<String, String> addrList = new HashMap<String, String>();
			logger.finest("about to query addr table");
			// Maps an MMS message id to its address. When one message has several addr rows, put
			// overwrites, so the last row read wins.
			c=db.query("addr", new String[] { "msg_id", "address"},null,null,null,null,null);
			if(c != null){
				logger.finest("addr table not null");
				// put them in the map
			    if (c.moveToFirst()) {
			    	do{
			    	  String msgID = CursorUtils.getStringValue(c,"msg_id");
			    	  String msgAddr = CursorUtils.getStringValue(c,"address");
			    	  if(msgID != null){
			    		  logger.finest("about to add to addr table msgID:" + msgID + " msgAddr:" + msgAddr);
			    		  addrList.put(msgID, msgAddr);
			    	  }
			    	} while(c.moveToNext());
			    }
			    c.close();
			}
			// loop through the ArrayList of ThreadIDs
			for(String thisThread:ThreadList){
				logger.finest("In update thread date loop current string:" + thisThread);

				// These defaults stand when the thread has no SMS, so an MMS with any positive
				// date wins the comparison below.
				long smsdate = 0;
				String smsbody = null;
				
				String smsString = "thread_id =?";
				Cursor c3 = null;
				logger.finest("about to query SMS URI with smsString: " + smsString);
				// Sorted newest first, so the first row is the latest SMS in the thread.
				c3 = resolver.query(Sms.getContentUri(contentResolver), smsUpdateProjection, smsString,
				new String[] { thisThread }, "date DESC");
				
				if(c3 != null){
					if (c3.moveToFirst()) {
						smsdate	= c3.getLong(c3.getColumnIndex("date"));
						smsbody = c3.getString(c3.getColumnIndex("body"));
						c3.getLong(c3.getColumnIndex("type"));
						logger.finest("query successed smsdate: " + smsdate);
					}
					c3.close();
				}
				
				String mmsString = "thread_id =?";
				c2 = null;
				logger.finest("about to query MMS URI with mmsString: " + mmsString);
		        c2 = resolver.query(Mms.CONTENT_URI, mmsUpdateProjection, mmsString,
		        new String[] { thisThread }, "date DESC");					
				if(c2 != null){

					if (c2.moveToFirst()) {
						// pull out INT and StringValues
						long date = c2.getLong(c2.getColumnIndex("date")) * 1000;
						String body = c2.getString(c2.getColumnIndex("sub"));
						int charset = c2.getInt(c2.getColumnIndex("sub_cs"));
						int read = c2.getInt(c2.getColumnIndex("read"));
						String msid = c2.getString(c2.getColumnIndex("_id"));
						logger.finest("MMS query successed, date: " + date + " body: " + body + " charset: " + charset + " read: " + read + " msid: " + msid);
						// Equal dates take the SMS branch. With no SMS, smsdate is 0, so any dated
						// MMS takes this branch.
						if(date > smsdate){// MMS date is after SMS date
							logger.finest("date > smsdate update thread");
							ContentValues values = new ContentValues();
							values.put("date", date);
							values.put("snippet", body);
							values.put("snippet_cs", charset);
							// Update is tried first, and a row is inserted only when no threads
							// row has this id.
							long updatedRows = db.update("threads", values, "_id = ?", new String[] {thisThread} );
							if(updatedRows < 1){
				              logger.finest("updatedRows < 1");
				              // no row for this thread, so insert one with this thread id
				              values.put("read", read);
				              values.put("_id", thisThread);
				              // The address is looked up by the MMS _id and turned into a
				              // canonical_addresses id, which is created if needed. With no
				              // address or no id, recipient_ids falls back to "1".
				              String recipientID = (addrList.get(msid) != null) ? GetRecipientID(db,addrList.get(msid)) : null;
				              if(recipientID != null){
					              logger.finest("recipientID found: " + recipientID);
					              values.put("recipient_ids", recipientID);
				              } else {
					              logger.finest("recipientID not found");
					              values.put("recipient_ids", "1"); 
				              }
				              logger.finest("about to insert to THREAD_TABLE");
				              db.insert("threads",null,values);
							}
						} else { //SMS is last
							// The SMS snippet is stored with charset 0. This branch only updates,
							// so a thread known only from pdu that has no threads row is left
							// without one.
							ContentValues values = new ContentValues();
							values.put("date", smsdate);
							values.put("snippet", smsbody);
							values.put("snippet_cs", 0);
							db.update("threads", values, "_id = ?", new String[] {thisThread} );
						}
					} else { // no entry in MMS table. use SMS
						ContentValues values = new ContentValues();
						values.put("date", smsdate);
						values.put("snippet", smsbody);
						values.put("snippet_cs", 0);
						db.update("threads", values, "_id = ?", new String[] {thisThread} );
					}
					c2.close();
				}
			}
			// All done, now delete any thread entries with no date and no messages
			db.delete("threads", "message_count = 0 AND date = 0", null);
		}
		catch(SQLiteException e){
			// Any SQLite failure ends the whole rebuild at that point. The method still returns
			// normally, so postRestore does not fail because of it.
			Log.i("SpriteDebug", "SQLiteDatabase Fail\n" + e.getMessage());
		}
		finally{
			CursorUtils.safeClose(c2);
			if(db != null){
				db.close();
			}
		}
	}

	/**
	 * Holds the date of the item most recently passed to onContentValues, for itemRestored to
	 * apply to the row it inserted.
	 */
	private Long mmsDate;

	@Override
	public ContentValuesResult onContentValues(ContentValues values) {
		// Reset on every item, so an item without a date never reuses the previous item's date.
		mmsDate = null;

		if (values.containsKey("date")) {
			mmsDate = values.getAsLong("date");
		}

		// testing support for LGE MMS table columns
		if (deviceSupportsLgeMmsFields == null) {
			try {
				ContentInsertSupported cis = new ContentInsertSupported(
						getContentResolver(), Mms.CONTENT_URI);
			
				// Only "locked" is probed, yet the result decides all three columns that
				// removeLgeMmsFields strips.
				deviceSupportsLgeMmsFields = cis.withValue("locked", "0").isSupported(true);
				logger.fine("LGE MMS fields supported: " + deviceSupportsLgeMmsFields);
			} catch (NullPointerException e) {
				logger.finest("LGE SMS ContentInsertSupported test returned a NullPointerException");
				deviceSupportsLgeMmsFields = false;
			}
		}
		if(deviceSupportsTagField == null)
		{
			try {
				ContentInsertSupported cis = new ContentInsertSupported(
						getContentResolver(), Mms.CONTENT_URI);
				
				// The "tag" probe alone decides whether the 26 columns removed below are kept.
				deviceSupportsTagField = cis.withValue("tag", "0").isSupported(true);
				logger.fine("Tag field supported: " + deviceSupportsTagField);
			}
			catch(NullPointerException npe)
			{
				logger.finest("Tag field ContentInsertSupported test returned a NullPointerException");
				deviceSupportsTagField = false;
			}
		}
		
		// Both flags are non-null here, because each block above assigns one either way.
		if (!deviceSupportsLgeMmsFields) {
			removeLgeMmsFields(values);
		}
		if(!deviceSupportsTagField)
		{
			values.remove("group_id");
			values.remove("save_call_type");	  
			values.remove("msg_boxtype");
			values.remove("app");
			values.remove("auth");
			values.remove("charge");
			values.remove("locate_req");
			values.remove("fwd");
			values.remove("replyfwd");
			values.remove("editable");
			values.remove("font_color");
			values.remove("ktauthrand");
			values.remove("ktauths1");
			values.remove("ktapplicationdata");
	      
			values.remove("alerting");
			values.remove("alert_time");
			values.remove("type");
			values.remove("name");
			values.remove("tag");
			values.remove("tag_eng");
			values.remove("address");
			values.remove("spam_report");
			values.remove("reserve_time");
			values.remove("chatting_read_reply");
			values.remove("delivery_read_confirm");
			values.remove("sender_num");
		}

      // The base class makes the final skip or insert decision on the trimmed values.
      return super.onContentValues(values);
   }

	@Override
	protected void itemRestored(Uri newUri) {
		super.itemRestored(newUri);

		// Rewrites the date on the new row with the backed-up value, whatever the insert stored.
		// Nothing is done when the item had no date.
		if (mmsDate != null) {
			ContentValues values = new ContentValues();
			values.put("date", mmsDate);

			int n = getContentResolver().update(newUri, values);
			logger.fine("itemRestored() update " + n + " rows");
		}
	}

    private void removeLgeMmsFields(ContentValues values) {
    	
	    values.remove("locked");
	    values.remove("r_apl_id");
	    values.remove("apl_id");
	}

    /**
     * Returns the _id of the first canonical_addresses row whose address matches exactly, or null
     * if none does.
     */
    private String GetExistingRecipientID(SQLiteDatabase db, String addr){
    	String rid = null;
    	Cursor c = db.query("canonical_addresses", new String[] { "_id", "address" }, 
    			"address = ?", new String[] { addr }, null, null, null);
    	if(c != null){
    		if (c.moveToFirst()) // found a match
    		{
    			rid = CursorUtils.getStringValue(c,"_id");
    		}
    		c.close();
    	}
    	return rid;
    }

    /**
     * Get-or-create: when the address is new, it is inserted and then read back. If the insert
     * fails, the second lookup returns null.
     */
    private String GetRecipientID(SQLiteDatabase db, String addr){
    	String existingID = GetExistingRecipientID(db, addr);
    	if(existingID == null){
            // add this address to the canonical table
    		ContentValues values = new ContentValues();
    		values.put("address",addr);
    		db.insert("canonical_addresses",null,values);
    		existingID = GetExistingRecipientID(db, addr);
    	}
    	return existingID;
    }
    
    @Override
	public void postRestore() throws RestoreProviderException {
		// The base hook runs first, then the thread table is rebuilt from the restored messages.
		super.postRestore();
		UpdateThreads();
	}
    
    @Override
	public boolean isSupported(Index index, ImageEntryHeader imageEntryHeader) {
		// The network operator's MMS check and the base check are made only when message restore
		// is required for this index. Otherwise the answer is false.
		if(ProviderUtils.isMessageProviderRestoreRequired(context, index, imageEntryHeader, getCategory())) {
			NetworkOperator networkOperator = new NetworkOperator();
			return networkOperator.isMmsSupported(context) && super.isSupported(index, imageEntryHeader);
		}
		
		return false;
	}
}
