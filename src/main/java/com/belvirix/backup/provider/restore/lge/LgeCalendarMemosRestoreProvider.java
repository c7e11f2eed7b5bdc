/*
 * Restores LG calendar memo rows into LGCalendar.Memos, keeping only the six listed columns and
 * keyed by "_id". Each row goes through onContentValues. That method first defers to the base
 * class, then uses the shared uri map to rewrite event_id to the id of the restored calendar
 * event. For memo_type 1 it also rewrites memo_id to the restored rich note's id. A row whose
 * event or rich note has no mapping is skipped, so those mappings must be filled before these rows
 * are processed.
 */
package com.belvirix.backup.provider.restore.lge;

import android.content.ContentValues;

import com.google.inject.Inject;
import com.belvirix.android.content.CalendarContract;
import com.belvirix.android.content.IContentResolver;
import com.belvirix.android.content.LGCalendar;
import com.belvirix.android.content.LgRichNote;
import com.belvirix.backup.content.ContentValuesResult;
import com.belvirix.backup.content.IContentUriMap;
import com.belvirix.backup.content.IdentityUriBuilder;
import com.belvirix.backup.content.IncludePropertyFilter;
import com.belvirix.backup.imagefile.EntryType;
import com.belvirix.backup.imagefile.ImageEntryHeader;
import com.belvirix.backup.index.Category;
import com.belvirix.backup.index.Index;
import com.belvirix.backup.provider.restore.ContentRestoreProviderBase;

import java.util.logging.Logger;

public class LgeCalendarMemosRestoreProvider extends ContentRestoreProviderBase {
	
	private static Logger logger = Logger.getLogger(LgeCalendarMemosRestoreProvider.class.getName());
	
	public static final EntryType ENTRY_ID = EntryType.LgeCalendarMemos;
	
	/**
	 * The IncludePropertyFilter built from this list limits rows to these columns; event_id and
	 * memo_id still hold the backed-up device's ids until onContentValues rewrites them.
	 */
	private static final String[] LGE_CALENDAR_MEMOS_RESTORE_PROPERTIES = new String[] {
			  "_id",
			  "event_id",
			  "memo_id",
			  "filePath",
			  "memo_type",
			  "pageNo"
		  };

	@Inject
	public LgeCalendarMemosRestoreProvider(IContentResolver contentResolver, IContentUriMap uriMap) {
		// The Memos URI is both the identity-builder target and the content URI, and "_id" names
		// the row key.
		super(Category.Calendar, ENTRY_ID, contentResolver, uriMap, 
			new IncludePropertyFilter(LGE_CALENDAR_MEMOS_RESTORE_PROPERTIES), 
			new IdentityUriBuilder(LGCalendar.Memos.CONTENT_URI), LGCalendar.Memos.CONTENT_URI, "_id");
	}

	@Override
	public boolean isSupported(Index index, ImageEntryHeader imageEntryHeader) {
		// Adds nothing beyond the base class's decision; it only logs it.
		boolean result = super.isSupported(index, imageEntryHeader);
		logger.info("LgeCalendarMemos: super.isSupported=" + result);
		return result;
	}

	@Override
	public ContentValuesResult onContentValues(ContentValues contentValues) 
	{
		ContentValuesResult contentValuesResult = super.onContentValues(contentValues);
		// A Skip from the base class is returned unchanged, so none of the id remapping runs for
		// that row.
		if (contentValuesResult == ContentValuesResult.Skip){
			contentValuesResult = ContentValuesResult.Skip;
		} else {
			// Example: old event id 12 mapped to 57 in the Events map is written back as 57; an id
			// with no mapping goes to the else branch and the row is skipped.
			String oldEventId = contentValues.getAsString("event_id");
			if (getUriMap().uriExists(CalendarContract.Events.CONTENT_URI, oldEventId)){
				String newEventId = getUriMap().getNewId(CalendarContract.Events.CONTENT_URI, oldEventId);
				logger.fine("Updated LGCalendar.Memos.EVENT_ID from " + oldEventId + " to " + newEventId);
				contentValues.put("event_id", newEventId);
				
				//memo_type 1 refers to a rich note memo, whose id must be remapped as well
				if (contentValues.containsKey("memo_type") && 
						contentValues.getAsInteger("memo_type") == 1){				
					String oldMemoId = contentValues.getAsString("memo_id");					
					// The early return skips the row even though contentValues already holds the
					// rewritten event_id.
					if (!getUriMap().uriExists(LgRichNote.CONTENT_URI, oldMemoId)){
						logger.finest("Skipping, memo was not restored");
						return ContentValuesResult.Skip;	
					} else  {
						String newMemoId = getUriMap().getNewId(LgRichNote.CONTENT_URI, oldMemoId);
						logger.fine("Updated LGCalendar.Memos.MEMO_ID from " + oldMemoId + " to " + newMemoId);
						contentValues.put("memo_id", newMemoId);						
					}
				}
				// Process is reached only when event_id was mapped and, for memo_type 1, memo_id
				// too.
				contentValuesResult = ContentValuesResult.Process;
			} else {
				logger.finest("Skipping, event was not restored");
				contentValuesResult = ContentValuesResult.Skip;
			}
		}
		return contentValuesResult;
	}	
}
