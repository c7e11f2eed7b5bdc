/*
 * Connects the Google Drive destination to the shared online-service backup location, with uploads
 * handed to a GoogleDriveUploadManager built once in the constructor. On authentication the
 * account name and type are saved into the GoogleDriveLocationConfig before the base class handles
 * the rest. registeredAccount reads the same config back to rebuild the Android account, or
 * returns null when none has been stored.
 */
package com.belvirix.backup.location.googledrive;

import android.accounts.Account;
import android.content.Context;
import android.net.Uri;

import com.google.inject.Inject;
import com.belvirix.backup.engine.config.EngineConfig;
import com.belvirix.backup.location.ImageFileInfo;
import com.belvirix.backup.location.NotificationStringFactory;
import com.belvirix.backup.location.OperationLocationException;
import com.belvirix.backup.location.OperationLocationType;
import com.belvirix.backup.location.onlineservice.OperationLocationOnlineService;
import com.belvirix.cachemanager.CacheEntry;
import com.belvirix.cachemanager.ICacheManagerFactory;

import java.io.IOException;
import java.util.logging.Logger;

public class OperationLocationGoogleDrive extends OperationLocationOnlineService {
	private static final String LOCATION_NAME = "googledrive";
	private static final Logger logger = Logger.getLogger(OperationLocationGoogleDrive.class.getName());
	/**
	 * Token type in the Android AccountManager "oauth2:" form, naming the Drive scope.
	 */
	public static final String AUTH_TOKEN_TYPE = "oauth2:https://www.googleapis.com/auth/drive";

	private final GoogleDriveUploadManager uploadManager;
	
	@Inject
	public OperationLocationGoogleDrive(Context context, NotificationStringFactory notificationStringFactory, ICacheManagerFactory iCacheManagerFactory,
			EngineConfig engineConfig) {
		super(context, OperationLocationType.GoogleDrive, LOCATION_NAME,
				new GoogleDriveLocationConfig(context), iCacheManagerFactory, engineConfig);
		
		uploadManager = new GoogleDriveUploadManager(
				context, notificationStringFactory.getNotificationDescriptionString());
	}
	
	@Override
	public boolean authenticateCredentials(String accountName, String accountType, String authToken,
			String authTokenSecret, String password) throws OperationLocationException {
		// The cast relies on the config field holding the GoogleDriveLocationConfig passed to
		// super in the constructor.
		GoogleDriveLocationConfig googleDriveConfig = (GoogleDriveLocationConfig)config;
		
		// Only the account name and type are stored locally. The tokens and password go only to
		// the base call.
		googleDriveConfig.setDriveAccount(accountName, accountType);
		
		return super.authenticateCredentials(accountName, accountType, authToken, authTokenSecret, password);
	}
		
	@Override
	protected Uri uploadFile(ImageFileInfo imageFileInfo, CacheEntry cacheEntry) throws IOException {
		// Unlike the other online locations, this one passes the cache entry on to its upload
		// manager.
		return uploadManager.uploadFile(imageFileInfo, cacheEntry, "application/vnd.belvirix.backup.android");
	}
	
    public Account registeredAccount() {
        GoogleDriveLocationConfig googleDriveConfig = (GoogleDriveLocationConfig) config;
                
        // Only the name is checked for null. setDriveAccount writes both keys in one commit, so
        // the name and type are normally present as a pair.
        return googleDriveConfig.getDriveAccountName() != null ? 
                new Account(googleDriveConfig.getDriveAccountName(), googleDriveConfig.getDriveAccountType()) : null;
    }

}
