package com.belvirix.backup.provider.backup;

import android.net.Uri;
import android.provider.Settings;
import android.util.Log;

import com.google.inject.Inject;
import com.belvirix.android.content.ContentUriUtils;
import com.belvirix.android.content.IContentResolver;
import com.belvirix.backup.imagefile.BufferedContainer;
import com.belvirix.backup.imagefile.EntryType;
import com.belvirix.backup.imagefile.PropertyValue;
import com.belvirix.backup.imagefile.storage.IImageWriter;
import com.belvirix.backup.index.Category;
import com.belvirix.backup.index.Index;

/**
 * Writes the ringtone and notification sound settings as two SystemSettingsRingtone entries. Each
 * holds the setting name, its content URI and the resolved file path.
 */
public class RingtonesBackupProvider extends BackupProviderBase {
	public static final EntryType ENTRY_ID = EntryType.SystemSettingsRingtones;

	private final IContentResolver contentResolver;
	public static final String PROP_SYSTEM_SETTING = "system_setting";
	public static final String PROP_FILENAME = "filename";
	public static final String PROP_CONTENT_URI = "uri";

	@Inject
	public RingtonesBackupProvider(IContentResolver contentResolver) {
		super(Category.SystemSettings, ENTRY_ID);
		this.contentResolver = contentResolver;
	}

	@Override
	public void buildIndex(Index index) throws Exception {
		index.updateCategoryEntryItem(getCategory(), EntryType.SystemSettingsRingtones, 1);
		// The 2 matches the two writeRingtone calls in backup(). Adding a setting there means
		// raising this count.
		index.updateCategoryEntryItem(getCategory(), EntryType.SystemSettingsRingtone, 2);
	}

	@Override
	public void backup(IImageWriter imageFileWriter, Index index) throws Exception {
		super.backup(imageFileWriter, index);

		writeRingtone(imageFileWriter, Settings.System.RINGTONE);
		writeRingtone(imageFileWriter, Settings.System.NOTIFICATION_SOUND);
	}

	private void writeRingtone(IImageWriter imageFileWriter, String propName) throws Exception {
		String uri = Settings.System.getString(contentResolver.getResolver(), propName);
		String soundFilename = getAudioFilename(uri);

		BufferedContainer propertyWriter = BufferedContainer.createForWrite(getCategory(), EntryType.SystemSettingsRingtone);
		// The filename and URI may be null when the setting is unset or cannot be resolved. The
		// entry is still written.
		propertyWriter.addProperty(PROP_FILENAME, new PropertyValue(soundFilename));
		propertyWriter.addProperty(PROP_CONTENT_URI, new PropertyValue(uri));
		propertyWriter.addProperty(PROP_SYSTEM_SETTING, new PropertyValue(propName));
		propertyWriter.write(imageFileWriter);
	}

	/**
	 * Returns the _data column of the first row for the URI, or null when the URI is null. A
	 * failure caused by a NullPointerException also yields null; other failures propagate.
	 */
	private String getAudioFilename(String ringtoneUri) throws Exception {
	    if (ringtoneUri != null)
	    {
    		try
    		{
    			return ContentUriUtils.getFirstString(contentResolver, Uri.parse(ringtoneUri), "_data");
    		}
    		catch (Exception e)
    		{
    		    if(e.getCause() != null && e.getCause() instanceof NullPointerException)
    		    {
    		        Log.d(this.getClass().getSimpleName(), "Unable to parse ringtonUri: " + ringtoneUri);
    		        
    		        return null;
    		    }
    		    
    	        throw e;
    		}
	    }
	    else
	    {
	        return null;
	    }
	}
}
