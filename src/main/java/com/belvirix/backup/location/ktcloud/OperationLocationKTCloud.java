/*
 * Connects the KT cloud destination to the shared online-service backup location, with uploads
 * handed to a KTCloudUploadManager. It also replaces earlier backups. initialiseBackup records the
 * Uris of every remote part of an existing image, and backupComplete deletes them through the
 * ContentResolver only when the new backup succeeded. The existingUriParts field carries that list
 * between the two calls, so initialiseBackup runs before backupComplete for the same image. An
 * instance tracks one backup at a time.
 */
package com.belvirix.backup.location.ktcloud;

import android.content.Context;
import android.net.Uri;

import com.google.inject.Inject;
import com.belvirix.backup.engine.OperationResult;
import com.belvirix.backup.engine.config.EngineConfig;
import com.belvirix.backup.location.ImageFileInfo;
import com.belvirix.backup.location.NotificationStringFactory;
import com.belvirix.backup.location.OperationLocationException;
import com.belvirix.backup.location.OperationLocationType;
import com.belvirix.backup.location.onlineservice.OnlineServiceFileImageFileStrategy;
import com.belvirix.backup.location.onlineservice.OperationLocationOnlineService;
import com.belvirix.cachemanager.CacheEntry;
import com.belvirix.cachemanager.ICacheManagerFactory;
import com.belvirix.collections.Lists;

import java.io.IOException;
import java.util.List;
import java.util.logging.Logger;

public class OperationLocationKTCloud extends OperationLocationOnlineService {
    // KT Cloud API key & secrets
    public static final String KT_CLOUD_API_KEY = "YOUR_KT_CLOUD_API_KEY";
    public static final String KT_CLOUD_API_SECRET = "YOUR_KT_CLOUD_API_SECRET";
    
    private static final String LOCATION_NAME = "ktcloud";
    private static final Logger logger = Logger.getLogger(OperationLocationKTCloud.class.getName());
    
    private final KTCloudUploadManager uploadManager;
    
    // Uris of the previous backup's parts, deleted once the backup completes successfully
    private List<Uri> existingUriParts;
	
	@Inject
	public OperationLocationKTCloud(Context context, NotificationStringFactory notificationStringFactory,
			ICacheManagerFactory iCacheManagerFactory, EngineConfig engineConfig) {
		super(context, OperationLocationType.KTCloud, LOCATION_NAME, new KTCloudLocationConfig(context),
				iCacheManagerFactory, engineConfig);
		
		uploadManager = new KTCloudUploadManager(context, notificationStringFactory.getNotificationDescriptionString());
	}
	
	@Override
	protected Uri uploadFile(ImageFileInfo imageFileInfo, CacheEntry cacheEntry) throws IOException {
		return uploadManager.uploadFile(imageFileInfo, "application/vnd.belvirix.backup.android");
	}
	
	@Override
	public boolean authenticateCredentials(String accountName, String accountType, String authToken,
			String authTokenSecret, String password) throws OperationLocationException {
	    KTCloudLocationConfig ktCloudConfig = (KTCloudLocationConfig)config;
	    
	    // Only the user id is kept locally, while the tokens are passed to the base class.
	    ktCloudConfig.setUserId(accountName);
	    
		return super.authenticateCredentials(accountName, accountType, authToken, authTokenSecret, password);
	}
	
    @Override
    public void initialiseBackup(ImageFileInfo imageFileInfo) throws OperationLocationException {
        // The existing parts are captured before the base class prepares the new backup.
        saveExistingParts(imageFileInfo);
        
        super.initialiseBackup(imageFileInfo);        
    }
    
    private void saveExistingParts(ImageFileInfo imageFileInfo) {
        // The field is reset first, so a list left over from an earlier backup is never reused.
        existingUriParts = null;
        
        // only create if not creating a new backup
        if (!imageFileInfo.isNew()) {
            existingUriParts = Lists.newArrayList();            
                    
            OnlineServiceFileImageFileStrategy.OnlineServicePartSet partSet =
                (OnlineServiceFileImageFileStrategy.OnlineServicePartSet)imageFileInfo.getLocationExtra();
            // The order collected is header, compressed parts, index, uncompressed parts, then
            // overflow. One header, two compressed parts, the index, one uncompressed part and no
            // overflow give 5 Uris.
            existingUriParts.add(partSet.headerUri);
            
            for (OnlineServiceFileImageFileStrategy.OnlineServicePartSet.Part part : partSet.compressedParts) {
                existingUriParts.add(part.uri);
            }
            
            existingUriParts.add(partSet.indexUri);
            
            for (OnlineServiceFileImageFileStrategy.OnlineServicePartSet.Part part : partSet.uncompressedParts) {
                existingUriParts.add(part.uri);
            }
            
            for (Uri uri : partSet.overflow) {
                existingUriParts.add(uri);
            }
            
            logger.info("Added " + existingUriParts.size() + " uris to delete before upload");
        }
    }
    
    @Override
    public void backupComplete(ImageFileInfo imageFileInfo, OperationResult.Status status)
            throws OperationLocationException {
        // On any status other than Success the old parts are kept, so the previous backup stays in
        // place.
        if (existingUriParts != null && status == OperationResult.Status.Success) {
            for (Uri uri : existingUriParts) {
                logger.info(" Deleted " + uri + " before upload");
                // Each stored Uri is deleted with no selection arguments.
                context.getContentResolver().delete(uri, null, null);
            }
            
            // Emptying the list means a second backupComplete call deletes nothing more.
            existingUriParts.clear();
        }
        
        // The base class is notified after any deletion, whatever the status.
        super.backupComplete(imageFileInfo, status);
    }
}
