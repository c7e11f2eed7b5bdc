/*
 * Restores calendars of the CalendarContract entry type into CalendarContract.Calendars on Ice
 * Cream Sandwich or later. The class also acts as the AccountInfoProvider for its own
 * SyncProviderUriBuilder: onContentValues stores the current row's account_name and account_type
 * in fields, and the builder can read them back through getAccountName and getAccountType. A row
 * is processed only when isLgLocalAccount accepts its account type and no calendar with the same
 * account name and type already exists on the device.
 */
package com.belvirix.backup.provider.restore.calendarcontract;

import android.content.ContentValues;
import android.content.Context;
import android.os.Build;

import com.google.inject.Inject;
import com.belvirix.android.content.CalendarContract;
import com.belvirix.android.content.IContentResolver;
import com.belvirix.android.os.Versions;
import com.belvirix.backup.content.ContentValuesResult;
import com.belvirix.backup.content.IContentUriMap;
import com.belvirix.backup.content.IncludePropertyFilter;
import com.belvirix.backup.imagefile.EntryType;
import com.belvirix.backup.imagefile.ImageEntryHeader;
import com.belvirix.backup.index.Category;
import com.belvirix.backup.index.Index;
import com.belvirix.backup.provider.ProviderContext;
import com.belvirix.backup.provider.restore.ContentRestoreProviderBase;

import java.util.logging.Logger;

public class CalendarContractCalendarsRestoreProvider extends ContentRestoreProviderBase
	implements SyncProviderUriBuilder.AccountInfoProvider
{
	private static Logger logger = Logger.getLogger(CalendarContractCalendarsRestoreProvider.class.getName());
	
	public static final EntryType ENTRY_ID = EntryType.CalendarContract;
	
	private static final String[] CALENDAR_CONTRACT_CALENDARS_RESTORE_PROPERTIES = new String[] {
		"_id"
		, "cal_sync10"
		, "cal_sync9"
		, "cal_sync8"
		, "cal_sync7"
		, "cal_sync6"
		, "cal_sync5"
		, "cal_sync4"
		, "cal_sync3"
		, "cal_sync2"
		, "cal_sync1"
		, "visible"
		, "calendar_timezone"
		, "calendar_access_level"
		, "account_type"
		, "account_name"
		, "canOrganizerRespond"
		, "canModifyTimeZone"
		, "allowedReminders"
		, "ownerAccount"
		, "dirty"
		, "maxReminders"
		, "calendar_color"
		, "calendar_displayName"
		, "name"
	};

	
	/**
	 * These two fields hold the account of the row most recently passed to onContentValues. They
	 * are null until the first row arrives, and they are overwritten even for rows that end up
	 * skipped.
	 */
	protected String accountName;
	protected String accountType;
	
	@Inject
	public CalendarContractCalendarsRestoreProvider(Context context, IContentResolver contentResolver, IContentUriMap uriMap)
	{
		// null is passed here because Java does not allow this to be used in the arguments of a
		// super call; the real builder is installed by the next statement.
		super(Category.Calendar
				, ENTRY_ID
				, contentResolver
				, uriMap
				, new IncludePropertyFilter(CALENDAR_CONTRACT_CALENDARS_RESTORE_PROPERTIES)
				, null
				, CalendarContract.Calendars.CONTENT_URI
				, "_id");
		
		// the uri builder needs this instance to supply the account of the calendar being restored
		super.setUriBuilder(new SyncProviderUriBuilder(CalendarContract.Calendars.CONTENT_URI, this));
	}


	@Override
	public void preRestore(ProviderContext providerContext) {
	}

	@Override
	public boolean isSupported(Index index, ImageEntryHeader imageEntryHeader) {
		return Versions.isReleaseOrAfter(Build.VERSION_CODES.ICE_CREAM_SANDWICH);
	}


	@Override
	public ContentValuesResult onContentValues(ContentValues contentValues) {
		ContentValuesResult result = super.onContentValues(contentValues);
		
		if (result == ContentValuesResult.Skip)
		{
			result = ContentValuesResult.Skip;
		}
		else
		{
			// The fields are assigned before the checks, so the getters report this row's account
			// whatever result the row gets.
			accountName = contentValues.getAsString("account_name");
			accountType = contentValues.getAsString("account_type");
			
			
			if (!CalendarContract.Calendars.isLgLocalAccount(accountType))
			{
				result = ContentValuesResult.Skip;
			}
			else if (CalendarContract.Calendars.calendarExistsForAccountNameAndType(getContentResolver().getResolver(), accountName, accountType))
			{
				result = ContentValuesResult.Skip;
			}
			else
			{
				result = ContentValuesResult.Process;
			}

			
		}
		
		return result;
	}


	/**
	 * Called through the AccountInfoProvider interface and returns whatever the last
	 * onContentValues call stored, or null before any row.
	 */
	@Override
	public String getAccountName() {
		return accountName;
	}


	@Override
	public String getAccountType() {
		return accountType;
	}

}
