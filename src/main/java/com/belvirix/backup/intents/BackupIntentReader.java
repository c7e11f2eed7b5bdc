/*
 * Reads and writes the extras, action and data URI of backup command intents through static
 * helpers, turning raw intent values into operation types, locations, versions and categories.
 * Integer location codes are looked up in the LOCATIONS table, and data selection codes in
 * IntentDataSelection. The launch mode comes from the host of a "launchmode" data URI. Each getter
 * and setter pair uses the same extra key, so a value written by setVersion, setSpanSize or
 * setPassword is read back by its matching getter.
 */
package com.belvirix.backup.intents;

import android.content.Intent;
import android.net.Uri;

import com.belvirix.android.intents.SpriteBackupIntent;
import com.belvirix.backup.index.Category;
import com.belvirix.backup.location.IOperationLocation;
import com.belvirix.backup.location.ImageFileInfo;
import com.belvirix.backup.location.OperationLocationException;
import com.belvirix.backup.location.OperationLocationType;
import com.belvirix.collections.Lists;
import com.belvirix.collections.Maps;
import com.belvirix.operationcontext.OperationType;
import com.belvirix.util.Predicate;

import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Allows a way to retrieve data out of and put data into an Intent.
 *
 */
public class BackupIntentReader
{
	public static final String REMOTE_FLAG = "isRemotelyTriggered";
	public static final String SCHEDULED_FLAG = "isScheduled";

	private static Logger logger = Logger.getLogger(BackupIntentReader.class.getName());

	/**
	 * Maps the integer location codes sent by clients to location types; it is filled once in the
	 * static block and only read afterwards.
	 */
	private static final Map<Integer, OperationLocationType> LOCATIONS = Maps.newHashMap();

	static 
	{
		LOCATIONS.put(SpriteBackupIntent.LOCATION_BOX_NET, OperationLocationType.BoxNet);
		LOCATIONS.put(SpriteBackupIntent.LOCATION_DROPBOX, OperationLocationType.Dropbox);
		LOCATIONS.put(SpriteBackupIntent.LOCATION_DEVICE, OperationLocationType.FilesystemDevice);
		LOCATIONS.put(SpriteBackupIntent.LOCATION_STORAGE_CARD, OperationLocationType.FilesystemSdCard);
	}

	public static boolean isLaunchedFromHistory(Intent intent) 
	{
		// A nonzero result after masking the flags means the activity was relaunched from the
		// recent-tasks history rather than by a fresh intent.
		return (intent.getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) > 0;
    }

	public static boolean isScheduled(Intent intent)
	{
		String launchMode = getLaunchMode(intent);
		logger.info("\t\t\t!! Launcher mode is " + launchMode);

		logger.info("\t\t\t!! SCHEDULED_FLAG is " + BackupIntentReader.SCHEDULED_FLAG);

		return launchMode != null ? launchMode.equals(BackupIntentReader.SCHEDULED_FLAG) : false;	
	}

	public static boolean isRemote(Intent intent)
	{
		String launchMode = getLaunchMode(intent);

		return launchMode != null ? launchMode.equals(BackupIntentReader.REMOTE_FLAG) : false;
	}

	private static String getLaunchMode(Intent intent)
	{
		Uri launchData = intent.getData();

		if (launchData == null)
		{
			return null;
		}

		if (!launchData.getScheme().equalsIgnoreCase("launchmode"))
		{
			return null;
		}

		return launchData.getHost();	
	}

	/**
	 * Stored as a String, the type getVersion reads and callers send ("1.0", "1.1" or an integer).
	 */
	public static void setVersion(Intent intent, int version)
	{
		intent.putExtra("intent_version", Integer.toString(version));
	}
	
	/**
	 * Gets the intent version.
	 * @param intent
	 * @return The version or null.
	 */
	public static Integer getVersion(Intent intent)
	{
		// If the extra doesn't exist, the client is unversioned. Return early.
		if (!intent.hasExtra("intent_version"))
		{
			return null;
		}
		
		// Get version.
		String version = intent.getStringExtra("intent_version");
		// Stays null when the string is neither a legacy value nor an integer, so the caller sees
		// the same result as for an unversioned intent.
		Integer specVersion = null;
		
		// Check older string version numbers
		if (version.equals("1.0") || version.equals("1.1"))
		{
			// Both legacy string versions collapse to spec version 1, while "2" would instead
			// parse to 2 below.
			specVersion = 1;
		}
		else
		{
			// Try to get int version
			try
			{
				specVersion = Integer.parseInt(version);
			}
			catch (NumberFormatException e)
			{
				logger.log(Level.SEVERE, "Cannot determine intent version number (" + version + ")", e);
			}
		}

		return specVersion;
	}

	public static OperationLocationType getLocation(Intent intent)
	{
		// A missing extra reads as -1; any code not in LOCATIONS, including that default, yields
		// NotDefined.
		Integer location = intent.getIntExtra("backup_location", -1);
		
		return LOCATIONS.containsKey(location) ? LOCATIONS.get(location) : OperationLocationType.NotDefined;
	}

	public static void setOperation(Intent intent, OperationType operation)
	{
		// Only the two remote operations set an action; any other type leaves the intent's action
		// unchanged.
		switch (operation)
		{
			case RemoteBackup:
				intent.setAction(SpriteBackupIntent.ACTION_BACKUP);
				break;

			case RemoteRestore:
				intent.setAction(SpriteBackupIntent.ACTION_RESTORE);
				break;
		}
	}

	public static OperationType getOperation(Intent intent)
	{
		// Any action other than ACTION_BACKUP is read as a restore, not only ACTION_RESTORE.
		return intent.getAction().equals(SpriteBackupIntent.ACTION_BACKUP) ? OperationType.RemoteBackup : OperationType.RemoteRestore;
	}

	/**
	 * The entry that the location lists under the given backup_file name (with or without ".sbf",
	 * as a remote backup names its file), or null when it lists none.
	 */
	public static ImageFileInfo findBackupFile(IOperationLocation location, final String name) throws OperationLocationException
	{
		List<ImageFileInfo> found = location.getEntries(new Predicate<ImageFileInfo>() {
			@Override
			public boolean apply(ImageFileInfo entry)
			{
				// For the name "daily.sbf", this matches entries displayed as "daily" or
				// "daily.sbf"; a null name matches nothing, so the method returns null.
				return name != null && (name.equals(entry.getDisplayName()) || name.equals(entry.getDisplayName() + ".sbf"));
			}
		});

		// When several entries match, the first in the order getEntries returns them is used.
		return found.isEmpty() ? null : found.get(0);
	}

	public static List<Category> getDataSelection(Intent intent)
	{
		List<Category> selection = Lists.newArrayList();
		List<Integer> dataSelection = intent.getIntegerArrayListExtra("data_selection");

		// Each code is mapped through IntentDataSelection; an unmapped code adds null to the list
		// rather than being skipped.
		for (Integer item : dataSelection)
		{
			selection.add(IntentDataSelection.get(item));
		}

		return selection;
	}

	public static long getSpanSize(Intent intent)
	{
		// Defaults to 0 when no span size extra was set.
		return intent.getLongExtra("span_file_size", 0);
	}

	public static void setSpanSize(Intent intent, long spanSize)
	{
		intent.putExtra("span_file_size", spanSize);
	}

	public static String getPassword(Intent intent)
	{
		return intent.getStringExtra("encryption_password");
	}

	public static void setPassword(Intent intent, String password)
	{
		intent.putExtra("encryption_password", password);
	}
}
