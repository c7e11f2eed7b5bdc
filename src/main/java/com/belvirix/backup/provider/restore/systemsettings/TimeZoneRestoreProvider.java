/*
 * Restores the device time zone from one backup entry. restoreItem checks the entry type and
 * returns early for an empty entry. It then reads the entry into a BufferedContainer, takes the
 * "time_zone_id" string and passes it to AlarmManager.setTimeZone. isSupported always returns
 * true, and preRestore does nothing.
 */
package com.belvirix.backup.provider.restore.systemsettings;

import android.app.AlarmManager;
import android.content.Context;
import android.util.Log;

import com.google.inject.Inject;
import com.belvirix.backup.imagefile.BufferedContainer;
import com.belvirix.backup.imagefile.EntryHeader;
import com.belvirix.backup.imagefile.EntryType;
import com.belvirix.backup.imagefile.ImageEntryHeader;
import com.belvirix.backup.imagefile.ImageFileFormatException;
import com.belvirix.backup.imagefile.storage.IImageReader;
import com.belvirix.backup.index.Category;
import com.belvirix.backup.index.Index;
import com.belvirix.backup.provider.ProviderContext;
import com.belvirix.backup.provider.restore.RestoreProviderBase;

import java.util.logging.Logger;

public class TimeZoneRestoreProvider extends RestoreProviderBase {
	
	private static final Logger logger = Logger.getLogger(TimeZoneRestoreProvider.class.getSimpleName());
	
	public static final EntryType ENTRY_ID = EntryType.SystemSettingsTimeZone;
	
	private final Context context;
	
	@Inject
	public TimeZoneRestoreProvider(Context context) {
		super(Category.SystemSettings, ENTRY_ID);
		this.context = context;
	}

	@Override
	public boolean isSupported(Index index, ImageEntryHeader imageEntryHeader) {
		return true;
	}

	@Override
	public void restoreItem(EntryHeader header, IImageReader imageReader)
			throws Exception {
		
		// A type mismatch raises ImageFileFormatException before anything is read.
		if (header.getEntryType() != ENTRY_ID.getValue())
		{
			logger.severe("EntryType " + header.getEntryType() + " is not Time Zone");
			throw new ImageFileFormatException("EntryType does not match");
		}
		
		// An entry of size zero holds no container, so the method returns without reading from
		// imageReader.
		if(header.getEntrySize() == 0)
		{
			Log.d(getClass().getSimpleName(), "Nothing to Restore abort.");
			return;
		}
		
		
		// Any exception from reading the container or setting the zone is printed and not
		// rethrown, so it never leaves restoreItem.
		try
		{	
			BufferedContainer container = BufferedContainer.createForRead(header);		
			container.read(imageReader);			
			
			String proTimeZoneID = container.getProperty("time_zone_id").getStringValue();
			
			Log.d(getClass().getSimpleName(), "Restoring Time Zone ID: "+proTimeZoneID);			
			
			AlarmManager alarm = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
			// setTimeZone takes a zone ID string such as "Europe/Paris".
			alarm.setTimeZone(proTimeZoneID);
			
			Log.d(getClass().getSimpleName(), "Time Zone Restored");
			
			
		}catch(Exception e){
			e.printStackTrace();
		}
		
	}

	@Override
	public void preRestore(ProviderContext providerContext) {
		
	}

}
