package com.belvirix.backup.intents;

import android.content.Context;
import android.content.Intent;

import com.belvirix.android.io.IPathServer;
import com.belvirix.android.io.PathServerFactory;
import com.belvirix.android.network.NetworkHelper;
import com.belvirix.backup.location.OperationLocationType;
import com.belvirix.backup.location.boxnet.BoxNetLocationConfig;
import com.belvirix.backup.location.dropbox.DropboxLocationConfig;

import java.util.ArrayList;
import java.util.logging.Logger;

/**
 * Holds logic for validating a safe structure for a Backup command that
 * is used from the {@link BackupIntentReceiver}. This class does not attempt to
 * start the application directly, just report failure or success.
 * 
 *
 */
public class BackupIntentValidator {
	
	private static Logger logger = Logger.getLogger(BackupIntentValidator.class.getName());
	
	/**
	 * Validates remotely triggered backup params.
	 * @param context
	 * @param intent
	 * @throws IllegalStateException
	 * @return boolean
	 */
	public boolean isBackupIntentValid(Context context, Intent intent) {
		ArrayList<Integer> data = intent.getIntegerArrayListExtra("data_selection");
		
		if (BackupIntentReader.getLocation(intent) == OperationLocationType.NotDefined) {
			throw new IllegalStateException("Location has not been defined");
		} else if (BackupIntentReader.getDataSelection(intent) == null || 
				BackupIntentReader.getDataSelection(intent).size() == 0) {
			throw new IllegalStateException("Backup contains an invalid data selection");
		} else if (!isLocationConfigured(context, intent)) {
			throw new IllegalStateException("Selected location is not configured");
		} else if (!isLocationAvailable(context, intent)) {
			throw new IllegalStateException("Selected location is not available");
		} else if (data.size() == 0) {
			throw new IllegalStateException("Backup contains an empty data selection");
		}
		
		for (Integer item : data) {
			if (!IntentDataSelection.containsKey(item))
			{
				throw new IllegalStateException("Backup contains an invalid data selection");
			}
		}

		return true;
	}

	/**
	 * Determines if the location is configured.
	 * @param context
	 * @param intent
	 * @return boolean
	 */
	private boolean isLocationConfigured(Context context, Intent intent) {
		OperationLocationType selectedLocation = BackupIntentReader.getLocation(intent);
		boolean isConfigured = true;
		
		// Determine if the selected location is configured.
		switch (selectedLocation)
		{
			case FilesystemSdCard:
			case FilesystemDevice:
				// No configuration is required.
				break;

			case Dropbox:
				DropboxLocationConfig dropboxLocationConfig = new DropboxLocationConfig(context);
				isConfigured = dropboxLocationConfig.isConfigured();
				break;

			case BoxNet:
				BoxNetLocationConfig boxNetLocationConfig = new BoxNetLocationConfig(context);
				isConfigured = boxNetLocationConfig.isConfigured();
				break;

			default:
				isConfigured = false;
				break;
		}
		
		return isConfigured;
	}
	
	/**
	 * Determines if the location is available.
	 * @param context
	 * @param intent
	 * @return boolean
	 */
	private boolean isLocationAvailable(Context context, Intent intent) {
		OperationLocationType selectedLocation = BackupIntentReader.getLocation(intent);
		boolean isAvailable = true;
		IPathServer instance = PathServerFactory.getPathServer();
		logger.info("IPathServer is " + instance);
		
		switch (selectedLocation)
		{
			case FilesystemSdCard:				
				// SD cards are always considered available.
				break;

			case FilesystemInternalStorage:
				// Internal storage is always considered available.
				break;
				
			case FilesystemDevice:
				// Internal storage is always considered available.
				break;

			case Dropbox:
				isAvailable = NetworkHelper.isNetworkAvailable(context);
				break;

			case BoxNet:
				isAvailable = NetworkHelper.isNetworkAvailable(context);
				break;
				
			case GoogleDrive:
				isAvailable = NetworkHelper.isNetworkAvailable(context);
				break;

			default:
				isAvailable = false;
				break;
		}
		
		return isAvailable;	
	}
}
