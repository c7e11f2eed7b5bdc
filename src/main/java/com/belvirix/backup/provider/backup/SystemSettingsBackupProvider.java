/*
 * Backs up system settings through a list of content definitions covering several tables. These
 * are ringtone and notification audio rows, Settings.System, versioned alarms, user dictionary
 * words with only id and word columns, three more alarm tables located by resolvers, and
 * Settings.Secure. preBackup records the device's existing System and Secure setting names and
 * prepares a map of which property holds each alarm's ringtone URI. During the content backup, an
 * inspector adds the 12/24-hour and date-format settings to the first SystemSettings container
 * when the device has no value for them. It also adds an alarm_ringtone_filename property to alarm
 * containers whose ringtone URI can be read.
 */
package com.belvirix.backup.provider.backup;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;
import android.provider.UserDictionary;
import android.text.format.DateFormat;
import android.util.Log;

import com.google.inject.Inject;
import com.belvirix.android.content.Alarms;
import com.belvirix.android.content.CursorUtils;
import com.belvirix.android.content.IContentResolver;
import com.belvirix.android.content.LGAlarms;
import com.belvirix.android.content.QueryBuilder;
import com.belvirix.android.media.AudioHelper;
import com.belvirix.backup.content.ContentProviderBackup;
import com.belvirix.backup.content.ContentUriBackupDefinition;
import com.belvirix.backup.content.IContainerInspector;
import com.belvirix.backup.content.IUriResolver;
import com.belvirix.backup.imagefile.BufferedContainer;
import com.belvirix.backup.imagefile.EntryType;
import com.belvirix.backup.imagefile.ImageFileFormatException;
import com.belvirix.backup.imagefile.PropertyValue;
import com.belvirix.backup.index.Category;
import com.belvirix.backup.provider.ProviderContext;

import java.io.IOException;
import java.util.HashMap;
import java.util.logging.Logger;

public class SystemSettingsBackupProvider extends ContentBackupProviderBase {

	/**
	 * Passed to the Alarms definition through hasVersion.
	 */
	public static final short SYSTEM_SETTINGS_ALARM_VERSION = 2;
	public static final short SYSTEM_SETTINGS_APN_VERSION = 2;

	private static Logger logger = Logger.getLogger(SystemSettingsBackupProvider.class.getName());
	public static final EntryType ENTRY_ID = EntryType.SystemSettings;
    /**
     * Static, so it is shared by all instances and filled on every preBackup without being
     * cleared. Names from the System and Secure tables share one key space.
     */
    private static HashMap<String, String> systemsettingsMap = new HashMap<String, String>();

	/**
	 * Three states: it is reset to null at the start of each content backup and set to true on the
	 * first SystemSettings container, so missing settings are added only once per backup.
	 */
	private static Boolean addedExtraSystemSettings = null;

	private static final String[] DICTIONARY_QUERY_PROJECTION = new String[] { UserDictionary.Words._ID, UserDictionary.Words.WORD };

	/**
	 * Definitions built with a resolver look up their URI through the content resolver instead of
	 * using a fixed URI.
	 */
	public static ContentUriBackupDefinition[] CONTENT_URI_ENTRY_TYPE_MAP = new ContentUriBackupDefinition[] {
			ContentUriBackupDefinition.create(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, EntryType.SystemSettingsExternalRingtoneNotification)
										.withQueryBuilder(QueryBuilder.create().withSelection("is_ringtone=1 OR is_notification=1")).build(),
			new ContentUriBackupDefinition(android.provider.Settings.System.CONTENT_URI, ENTRY_ID),
			ContentUriBackupDefinition.create(new AlarmsUriResolver(), EntryType.Alarms).hasVersion(SYSTEM_SETTINGS_ALARM_VERSION).build(),
			new ContentUriBackupDefinition(UserDictionary.Words.CONTENT_URI, EntryType.UserDictionary,
											QueryBuilder.create().withProjections(DICTIONARY_QUERY_PROJECTION)),
			new ContentUriBackupDefinition(new LGAlarmsUriResolver(), EntryType.LgeAlarms),
			new ContentUriBackupDefinition(new LGAlarmsCitiesUriResolver(), EntryType.LgeAlarmsCities),
			new ContentUriBackupDefinition(new LGAlarmsCelcusUriResolver(), EntryType.LgeAlarmsCalcus),
			new ContentUriBackupDefinition(android.provider.Settings.Secure.CONTENT_URI, EntryType.SystemSettingsSecure) };

	/**
	 * Maps an alarm entry type to the container property holding its ringtone URI, for example
	 * EntryType.Alarms to "alert".
	 */
	private HashMap<EntryType, String> alarmMaps = new HashMap<EntryType, String>();
	private AudioHelper audioHelper = null;
	private final Context context;
	private final IContentResolver contentResolver;
	
	@Inject
	public SystemSettingsBackupProvider(IContentResolver contentResolver, Context context) {
		super(Category.SystemSettings, ENTRY_ID, contentResolver, CONTENT_URI_ENTRY_TYPE_MAP);
		// Disables the placeholder entry in the base class.
		super.setCreatePlaceholderEntry(false);
		this.context = context;
		this.contentResolver = contentResolver;

	}

	@Override
	public void preBackup(ProviderContext providerContext) {
		super.preBackup(providerContext);

		// The map is filled here, so preBackup must run before the content backup for the
		// inspector to handle alarms.
		alarmMaps.put(EntryType.Alarms, "alert");
		alarmMaps.put(EntryType.LgeAlarms, "tone");

		audioHelper = new AudioHelper(context);

		// Secure is walked after System, so if a name appears in both tables the Secure value is
		// the one kept.
		walkExistingSettings(contentResolver, android.provider.Settings.System.CONTENT_URI);
		walkExistingSettings(contentResolver, android.provider.Settings.Secure.CONTENT_URI);
	}

	@Override
	protected void onBeginContentBackup(ContentProviderBackup writer) {

		addedExtraSystemSettings = null;
		writer.setContainerInspector(new IContainerInspector() {

			@Override
			public boolean onContainer(BufferedContainer container, EntryType entryType)
					throws IOException, ImageFileFormatException {

				// Only the first SystemSettings container receives the added settings.
				if (entryType == EntryType.SystemSettings && addedExtraSystemSettings == null) {
					addedExtraSystemSettings = true;
					addMissingSettings(container);
				}

				if (alarmMaps.containsKey(entryType)) {
					String ringtoneUri = null;
					try {
						// Any exception while reading the property is logged and leaves
						// ringtoneUri null, so no filename is added for that container.
						ringtoneUri = container.getProperties().get(alarmMaps.get(entryType)).getStringValue();
					} catch (Exception e) {
						logger.severe("Error Occur finding Ringtone URI");
						e.printStackTrace();
					}
					if (ringtoneUri != null) {
						container.addProperty("alarm_ringtone_filename", new PropertyValue(audioHelper.getAudioFilename(ringtoneUri)));
					}
				}

				return true;
			}
		});

	}

	/**
	 * Returns the strings "24" or "12" according to the context's current clock setting.
	 */
	public String get24Hour(Context context){
	    if (DateFormat.is24HourFormat(context)) {
	    	return "24";
	    }
	    return "12";
	}

	/**
	 * Reads exactly the first three characters, so the array must hold at least three. 'y' becomes
	 * four letters and any other character two, joined by '-'. For example, the order d, M, y
	 * gives "dd-MM-yyyy".
	 */
	public String buildDateTimeFormatString(char[] dateformat){
		
		StringBuilder sb = new StringBuilder();
		for(int x = 0; x < 3; x++){
			if(dateformat[x] == 'y'){
				sb.append(dateformat[x]);
				sb.append(dateformat[x]);
				sb.append(dateformat[x]);
				sb.append(dateformat[x]);
			}else{
				sb.append(dateformat[x]);
				sb.append(dateformat[x]);
			}
			if(x < 2){
				sb.append("-");
			}
		}
		
		return sb.toString();
	}
	
	  public String getDateFormat(Context context) {
		  char[] dateformat = DateFormat.getDateFormatOrder(context);

		  return buildDateTimeFormatString(dateformat);
	  }
	  
	  /**
	   * Stores the boolean as the text "true" or "false"; any failure is only logged.
	   */
	  public void setAccessibilityEnabled(ContentResolver cr, boolean isEnable) {

      try {

          Settings.Secure.putString(cr, "accessibility_enabled", "" + isEnable);

      } catch (Exception e) {
          Log.e(getClass().getName(), "setAccessibilityEnabled exception: ", e);
      }
  }
	
	/**
	 * Every row is read through the name and value column names defined on Settings.System, for
	 * both tables. A null cursor adds nothing, and exceptions are logged rather than thrown.
	 */
	public void walkExistingSettings(IContentResolver cr, Uri uri) {

        Cursor c = null;
        try {
            c = cr.query(uri, null, null, null, null);
            if (c != null) {
                if (c.moveToFirst()) {
                    do {
                        String name = CursorUtils.getStringValue(c, Settings.System.NAME);
                        String value = CursorUtils.getStringValue(c, Settings.System.VALUE);
                        systemsettingsMap.put(name, value);
                    } while (c.moveToNext());
                }
                c.close();
            }
        } catch (Exception e) {
            Log.e(getClass().getName(), "Error TestCodeWalker: ", e);
        } finally {
            if (c != null) {
                c.close();
            }
        }
	}
	
	/**
	 * Values are written only for names absent from the recorded device settings. For example, if
	 * time_12_24 is missing and the clock is 24-hour, the property time_12_24 is added as "24".
	 */
	private void addMissingSettings(BufferedContainer container) {

		if (!systemsettingsMap.containsKey(Settings.System.TIME_12_24)) {
			try {
				container.addProperty(Settings.System.TIME_12_24, new PropertyValue(get24Hour(context)));
			} catch (IOException e) {
				Log.e(getClass().getName(), "android.provider.Settings.System.TIME_12_24: ", e);
			}
		}

		if (!systemsettingsMap.containsKey(Settings.System.DATE_FORMAT)) {
			try {
				container.addProperty(Settings.System.DATE_FORMAT, new PropertyValue(getDateFormat(context)));
			} catch (IOException e) {
				Log.e(getClass().getName(), "android.provider.Settings.System.DATE_FORMAT: ", e);
			}
		}

	}

	/**
	 * Resolves the alarm table URI from the content resolver each time it is asked.
	 */
	private static class AlarmsUriResolver implements IUriResolver {

		@Override
		public Uri getUri(IContentResolver contentResolver) {
			return Alarms.getContentUri(contentResolver);
		}
	}

	private static class LGAlarmsUriResolver implements IUriResolver {

		@Override
		public Uri getUri(IContentResolver contentResolver) {
			return LGAlarms.getAlarmContentUri(contentResolver);
		}
	}

	private static class LGAlarmsCitiesUriResolver implements IUriResolver {

		@Override
		public Uri getUri(IContentResolver contentResolver) {
			return LGAlarms.getCitiesContentUri(contentResolver);
		}

	}

	private static class LGAlarmsCelcusUriResolver implements IUriResolver {

		@Override
		public Uri getUri(IContentResolver contentResolver) {
			return LGAlarms.getCalcusContentUri(contentResolver);
		}
	}

}
