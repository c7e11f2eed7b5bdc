/*
 * Prepares the device for a calendar restore by clearing local events, and does not write any
 * entry itself: restoreItem is empty and isSupported accepts every entry. preRestore walks every
 * row at the calendar event uri. It deletes each row whose _sync_account is empty, or equals local
 * or phone ignoring case, and leaves events of other accounts in place.
 */
package com.belvirix.backup.provider.restore.calendar;

import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.google.inject.Inject;
import com.belvirix.android.content.CalendarEvent;
import com.belvirix.android.content.CursorUtils;
import com.belvirix.android.content.IContentResolver;
import com.belvirix.backup.content.IContentUriMap;
import com.belvirix.backup.imagefile.EntryHeader;
import com.belvirix.backup.imagefile.EntryType;
import com.belvirix.backup.imagefile.ImageEntryHeader;
import com.belvirix.backup.imagefile.storage.IImageReader;
import com.belvirix.backup.index.Category;
import com.belvirix.backup.index.Index;
import com.belvirix.backup.provider.ProviderContext;
import com.belvirix.backup.provider.restore.RestoreProviderBase;

public class CalendarsRestoreProvider extends RestoreProviderBase {

	/**
	 * Used by preRestore both to query the event table and to delete rows from it.
	 */
	protected IContentResolver contentResolver;
	public static final EntryType ENTRY_ID = EntryType.Calendars;
	
	@Inject
	public CalendarsRestoreProvider(IContentResolver contextResolver, IContentUriMap uriMap) {
		super(Category.Calendar, ENTRY_ID);
		
		contentResolver = contextResolver;
	}

	@Override
	public void preRestore(ProviderContext providerContext) {
		Cursor c = null;
		try
		{
			Uri uri = CalendarEvent.getContentUri(contentResolver);
			c = contentResolver.query(uri);
			if (CursorUtils.moveToFirst(c))
			{
				do
				{
					// delete every event that has no sync account or belongs to the local/phone account
					String sync_account = c.getString(c.getColumnIndex("_sync_account"));
					// TextUtils.isEmpty handles null before the equalsIgnoreCase calls run, so
					// values such as Phone or LOCAL also match.
					if (TextUtils.isEmpty(sync_account) || sync_account.equalsIgnoreCase("local") || sync_account.equalsIgnoreCase("phone"))
					{
						String eventId = c.getString(c.getColumnIndex("_id"));
						// Appending the id to the table uri addresses a single event. For example,
						// id 12 gives the event uri followed by /12.
						Uri eventUri = Uri.parse(uri.toString() + "/" + eventId);
						contentResolver.delete(eventUri);
					}
				} while(c.moveToNext());
			}
		}
		finally
		{
			// Closing the cursor in finally releases it even if a delete throws partway through
			// the loop.
			if (c != null)
			{
				c.close();
			}
		}
	}

	@Override
	public boolean isSupported(Index index, ImageEntryHeader imageEntryHeader)
	{
		return true;
	}
	
	@Override
	public void restoreItem(EntryHeader header, IImageReader imageReader)
			throws Exception {
	}
}
