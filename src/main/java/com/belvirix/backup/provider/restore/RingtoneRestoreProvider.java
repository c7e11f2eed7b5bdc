/*
 * Restores a ringtone-type system setting by matching the backed-up sound file to an audio file on
 * this device. restoreItem checks the entry type and reads the file name and the target setting
 * name from the entry's container. It then looks up the file's last path component in a static map
 * from file name to internal media id. The map is built from the internal audio content provider
 * on the first restore and is then shared by every instance. A match writes the setting as an
 * internal media content URI; no match leaves the setting unchanged.
 */
package com.belvirix.backup.provider.restore;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;

import com.google.inject.Inject;
import com.belvirix.backup.imagefile.BufferedContainer;
import com.belvirix.backup.imagefile.EntryHeader;
import com.belvirix.backup.imagefile.EntryType;
import com.belvirix.backup.imagefile.ImageFileFormatException;
import com.belvirix.backup.imagefile.storage.IImageReader;
import com.belvirix.backup.index.Category;
import com.belvirix.backup.index.Index;
import com.belvirix.backup.provider.ProviderContext;
import com.belvirix.backup.imagefile.ImageEntryHeader;
import com.belvirix.android.content.CursorUtils;

import java.io.File;
import java.util.HashMap;
import java.util.logging.Logger;

public class RingtoneRestoreProvider extends RestoreProviderBase {

	private static final Logger logger = Logger.getLogger(RingtoneRestoreProvider.class.getSimpleName());
	public static final EntryType ENTRY_ID = EntryType.SystemSettingsRingtone;
	/**
	 * Static and filled lazily, so the internal audio list is queried once per process unless this
	 * field is set back to null.
	 */
	public static HashMap<String, String> audioList = null;
	private final Context context;

	@Inject
	public RingtoneRestoreProvider(Context context) {
		super(Category.SystemSettings, ENTRY_ID);
		this.context = context;
	}

	@Override
	public boolean isSupported(Index index, ImageEntryHeader imageEntryHeader) {
		return true;
	}

	/**
	 * Returns only the last path component, e.g. "/system/media/audio/Alarm.ogg" gives
	 * "Alarm.ogg"; a null path makes the File constructor throw NullPointerException.
	 */
	String GetShortName(String fullpath) {
		File f = new File(fullpath);
		return f.getName();
	}
	@Override
	public void restoreItem(EntryHeader header, IImageReader imageReader)
			throws Exception {
		if (header.getEntryType() != ENTRY_ID.getValue()) {
			logger.severe("EntryType " + header.getEntryType()
					+ " is not Ringtone");
			throw new ImageFileFormatException("EntryType does not match");
		}
		// The container must be read from the image before any property lookup below.
		BufferedContainer container = BufferedContainer.createForRead(header);
		container.read(imageReader);
		String propFilename = container.getProperty("filename").getStringValue();
		String propContentUri = container.getProperty("uri").getStringValue();
		String systemSetting = container.getProperty("system_setting").getStringValue();
		Log.d("SpriteDebug", "propFilename: " + GetShortName(propFilename));
		Log.d("SpriteDebug", "propContentUri: " + propContentUri);
		if(audioList == null)
		{
			BuildAudioMap();
		}
		String shortFilename = GetShortName(propFilename);
		String audioID = audioList.get(shortFilename);
		if(audioID != null)
		{
			Settings.System.putString(context.getContentResolver(), systemSetting, "content://media/internal/audio/media/" + audioID);
			Log.d("SpriteDebug", "Rigngtone match: " + systemSetting + "=" + "content://media/internal/audio/media/" + audioID);
		}
		
	}
	@Override
	public void preRestore(ProviderContext providerContext) {

	}

	// Maps the file name of each internal audio file to its media id
	private void BuildAudioMap()
	{
		audioList = new HashMap<String, String>();
		String filename;
		String id;
		Cursor c = context.getContentResolver().query(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, null, null, null, null);
		try {
		if(CursorUtils.moveToFirst(c))
		{
			do
			{ 
				filename = CursorUtils.getStringValue(c, "_data");
				id = CursorUtils.getStringValue(c, "_id");
				String shortFilename = GetShortName(filename);
				// Rows with the same file name in different folders share one key, so the row the
				// cursor returns last wins.
				audioList.put(shortFilename, id);
			} while(c.moveToNext());
		}
		} finally {
			// Closed in finally so the cursor is released even when reading a row throws.
			if (c != null) {
				c.close();
			}
		}
	}
}
