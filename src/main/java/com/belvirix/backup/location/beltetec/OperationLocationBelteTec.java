/*
 * Plugs the BelteTec destination into the shared online-service backup location. The base class
 * receives the location type, the "beltetec" name and a new BelteTecLocationConfig. Uploads are
 * delegated to a BelteTecUploadManager built once in the constructor. Authentication first writes
 * the account name and password into the config, then passes all arguments on to the base class.
 */
package com.belvirix.backup.location.beltetec;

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

public class OperationLocationBelteTec extends OperationLocationOnlineService {
    private final static String LOCATION_NAME = "beltetec";
    private static final Logger logger = Logger.getLogger(OperationLocationBelteTec.class.getName());

    private final BelteTecUploadManager uploadManager;
	
	@Inject
	public OperationLocationBelteTec(Context context, NotificationStringFactory notificationStringFactory, ICacheManagerFactory iCacheManagerFactory, 
			EngineConfig engineConfig) {
		// authenticateCredentials later casts the inherited config field to
		// BelteTecLocationConfig, so it relies on this object being the one the base class keeps
		// there.
		super(context, OperationLocationType.BelteTec, LOCATION_NAME, new BelteTecLocationConfig(context),
				iCacheManagerFactory, engineConfig);
		
		uploadManager = new BelteTecUploadManager(context, 
			notificationStringFactory.getNotificationDescriptionString());
	}

	@Override
	protected Uri uploadFile(ImageFileInfo imageFileInfo, CacheEntry cacheEntry) throws IOException {
		// The cache entry is not passed on, and every file is uploaded with the same fixed MIME
		// type string.
		return uploadManager.uploadFile(imageFileInfo, "application/vnd.belvirix.backup.android");
	}
	
	@Override
	public boolean authenticateCredentials(String accountName, String accountType, String authToken,
			String authTokenSecret, String password) throws OperationLocationException {
		BelteTecLocationConfig belteTecConfig = (BelteTecLocationConfig)config;
		
		// The credentials are written before the base call, so they stay stored even if
		// super.authenticateCredentials returns false or throws.
		belteTecConfig.setBelteTecAccount(accountName, password);
		
		return super.authenticateCredentials(accountName, accountType, authToken, authTokenSecret, password);
	}
}
