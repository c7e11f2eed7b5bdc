/*
 * Backs up the device's default time zone ID as one property in a SystemSettingsTimeZone
 * container. buildIndex always reports exactly one item. backup first lets the base class run,
 * then builds a write container holding time_zone_id and writes it to the image writer. Format and
 * I/O errors are printed and rethrown wrapped in InvocationTargetException.
 */
package com.belvirix.backup.provider.backup;

import android.content.Context;
import android.util.Log;

import com.google.inject.Inject;
import com.belvirix.backup.imagefile.BufferedContainer;
import com.belvirix.backup.imagefile.EntryType;
import com.belvirix.backup.imagefile.ImageFileFormatException;
import com.belvirix.backup.imagefile.PropertyValue;
import com.belvirix.backup.imagefile.storage.IImageWriter;
import com.belvirix.backup.index.Category;
import com.belvirix.backup.index.Index;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.TimeZone;

public class TimeZoneBackupProvider
extends BackupProviderBase {

	/**
	 * Property key under which the zone ID string is stored in the container.
	 */
	public static final String PROP_TIME_ZONE_ID = "time_zone_id";
	public static final EntryType ENTRY_ID = EntryType.SystemSettingsTimeZone;

	@Inject
	public TimeZoneBackupProvider(Context context)
	{
		super(Category.SystemSettings, ENTRY_ID);
	}

	@Override
	public void buildIndex(Index index) throws Exception {
		// The count is always 1, because TimeZone.getDefault always yields a zone.
		index.updateCategoryEntryItem(getCategory(), EntryType.SystemSettingsTimeZone, 1);
	}

	@Override
	public void backup(IImageWriter imageFileWriter, Index index)
			throws Exception {
		// The base backup runs before this container is created and written.
		super.backup(imageFileWriter, index);

		BufferedContainer propertyWriter = BufferedContainer.createForWrite(getCategory(), EntryType.SystemSettingsTimeZone);
		try {
			Log.d(getClass().getSimpleName(), "Backup Time Zone ID: " + TimeZone.getDefault().getID());
			// getDefault is read again here, so the logged ID and the stored ID match unless the
			// default zone changes between the two calls.
			propertyWriter.addProperty(PROP_TIME_ZONE_ID, new PropertyValue(TimeZone.getDefault().getID()));
			propertyWriter.write(imageFileWriter);
			Log.d(getClass().getSimpleName(), "Number of property: " + propertyWriter.getNumberOfProperties());

		} catch (ImageFileFormatException e) {

			e.printStackTrace();
			// The original exception becomes the cause of the InvocationTargetException, so
			// callers must unwrap it to see the format or I/O error.
			throw new InvocationTargetException(e);
		} catch (IOException e) {

			e.printStackTrace();
			throw new InvocationTargetException(e);
		}

	}
}
