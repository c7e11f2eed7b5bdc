package com.belvirix.backup.provider.restore.calendarcontract;

import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;

import com.google.inject.Inject;
import com.belvirix.android.content.CalendarContract;
import com.belvirix.android.content.CursorUtils;
import com.belvirix.android.content.IContentResolver;
import com.belvirix.android.content.SyncHelper;
import com.belvirix.android.os.Versions;
import com.belvirix.backup.content.IContentUriMap;
import com.belvirix.backup.imagefile.EntryHeader;
import com.belvirix.backup.imagefile.EntryType;
import com.belvirix.backup.imagefile.ImageEntryHeader;
import com.belvirix.backup.imagefile.storage.IImageReader;
import com.belvirix.backup.index.Category;
import com.belvirix.backup.index.Index;
import com.belvirix.backup.provider.ProviderContext;
import com.belvirix.backup.provider.restore.RestoreProviderBase;

/**
 * Root of the calendar contract entries. It restores no entries itself, since restoreItem is
 * empty. Its work is in preRestore, which deletes the events of LG local accounts before the
 * backed-up ones are restored.
 */
public class CalendarsContractRestoreProvider extends RestoreProviderBase {

	protected IContentResolver contentResolver;
	public static final EntryType ENTRY_ID = EntryType.CalendarsContract;

	@Inject
	public CalendarsContractRestoreProvider(IContentResolver contextResolver, IContentUriMap uriMap) {
		super(Category.Calendar, ENTRY_ID);

		contentResolver = contextResolver;
	}

	@Override
	public void preRestore(ProviderContext providerContext) {
		Cursor c = null;
		try
		{
			c = contentResolver.query(CalendarContract.Events.CONTENT_URI);
			if (CursorUtils.moveToFirst(c))
			{
				do
				{
					// Only events of known LG local account types are deleted. Events of every
					// other account come back through their own sync and stay.
					String accountType = CursorUtils.getStringValue(c, "account_type");
					if (SyncHelper.isKnownLGLocalAccountType(accountType))
					{
						long id = c.getLong(c.getColumnIndex("_id"));
						Uri eventUri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, id);
						contentResolver.delete(eventUri);
					}
				} while (c.moveToNext());
			}
		}
		finally
		{
			// The cursor is closed even when a delete throws.
			CursorUtils.safeClose(c);
		}
	}

	@Override
	public boolean isSupported(Index index, ImageEntryHeader imageEntryHeader) {
		// Same release gate as the other calendar contract providers.
		return Versions.isReleaseOrAfter(Build.VERSION_CODES.ICE_CREAM_SANDWICH);
	}

	@Override
	public void restoreItem(EntryHeader header, IImageReader imageReader)
			throws Exception {
	}
}
