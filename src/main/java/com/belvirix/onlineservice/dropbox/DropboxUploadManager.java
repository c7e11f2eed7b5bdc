/*
 * Uploads a cached file to Dropbox. It validates the destination data and the local cache file,
 * then reads account info to check remaining quota. Accounts with a quota at or under the free
 * limit also get a per-file size cap. The file is then put under the configured root and path as
 * the display name plus ".sbf". Outcomes go to the "dropbox" cache entries. Errors become
 * OnlineException codes that UploadThread acts on: 419 for too little space, 413 for an oversize
 * file, or the HTTP status of a failed put.
 */
package com.belvirix.onlineservice.dropbox;

import android.content.Context;

import com.dropbox.client.Authenticator;
import com.dropbox.client.DropboxClient;
import com.dropbox.client.DropboxException;
import com.belvirix.backup.location.dropbox.DropboxLocationConfig;
import com.belvirix.cachemanager.CacheManager;
import com.belvirix.cachemanager.CacheManagerEntries;
import com.belvirix.android.io.PathServer;
import com.belvirix.onlineservice.IUploadManager;
import com.belvirix.onlineservice.OnlineConnectionException;
import com.belvirix.onlineservice.OnlineException;
import com.belvirix.util.DataSerialiser;

import java.net.SocketTimeoutException;
import java.util.Map;
import java.util.logging.Logger;

import org.apache.http.HttpResponse;

public class DropboxUploadManager implements IUploadManager {

    private static final Logger logger = Logger.getLogger(DropboxUploadManager.class.getName());

    /**
     * 300 * 1024 * 1024 = 314572800 bytes, which still fits in int arithmetic before widening.
     */
    private static final long DROPBOX_MAX_FREE_UPLOAD_FILE_SIZE = 300 * 1024 * 1024;//300Meg
    /**
     * Long literals keep 2048 * 1024 * 1024 = 2147483648 from overflowing int.
     */
    private static final long DROPBOX_FREE_QUOTA_LIMIT = 2048l * 1024l * 1024l;//2G

    /* (non-Javadoc)
     * @see com.belvirix.onlineservice.IUploadManager#uploadFile(android.content.Context, java.lang.String)
     */
    @Override
    public void uploadFile(Context context, String destinationData) throws OnlineException {
        try {
            DataSerialiser<DropboxUploadData> uploadSerialiser = new DataSerialiser<DropboxUploadData>();
            DropboxUploadData uploadData = uploadSerialiser.deserialise(destinationData);

            if (!uploadData.isValid()) {
                throw new IllegalStateException("Dropbox Upload data is not valid");
            }

            DropboxLocationConfig dropboxLocationConfig = new DropboxLocationConfig(context);

            Map<Object, Object> configMap = dropboxLocationConfig.getConfigMap(uploadData.getAuthTokenKey(), uploadData.getAuthTokenSecret());
            Authenticator authenticator = new Authenticator(configMap);
            DropboxClient dropboxClient = new DropboxClient(configMap, authenticator);

            CacheManagerEntries cacheEntries = new CacheManagerEntries(
                    context,
                    "dropbox",
                    CacheManager.makeCacheFolder(new PathServer(), context, "dropbox"));

            String fileName = uploadData.getDisplayName() + ".sbf";

            if (!uploadData.getCacheFile().exists()) {
                throw new IllegalStateException("Missing local file for upload");
            }

            Map<Object, Object> accountinfoMap = dropboxClient.accountInfo(false, null);

            // Check the quota limit
            long quota = 0;
            if (accountinfoMap != null &&
                    accountinfoMap.containsKey("quota_info") &&
                    accountinfoMap.get("quota_info") != null) {
                Map<Object, Object> quotaMap = (Map<Object, Object>) accountinfoMap.get("quota_info");
                if (quotaMap.containsKey("quota") &&
                        quotaMap.get("quota") != null) {
                    quota = (Long) quotaMap.get("quota");
                    logger.info("Box.net quota is " + quota);

                    if (quotaMap.containsKey("normal") &&
                            quotaMap.get("normal") != null) {
                        long used = (Long) quotaMap.get("normal");

                        // What is remaining
                        long remaining = quota - used;

                        if (uploadData.getCacheFile().length() > remaining) {
                            cacheEntries.uploadFailed(fileName);
                            throw new OnlineException(419, "Dropbox failed to get used data value");
                        }
                    }
                    else {
                        // Thrown with no HTTP status, so UploadThread treats it as a counted
                        // retry.
                        throw new OnlineException("Dropbox failed to get used data value");
                    }
                }
                else {
                    throw new OnlineException("Dropbox failed to get quota");
                }
            }

            //If the user is on free quota account (quota no more than maximum free limit 2G) the max file size allowable is only 300M
            if (quota <= DROPBOX_FREE_QUOTA_LIMIT &&
                    uploadData.getCacheFile().length() > DROPBOX_MAX_FREE_UPLOAD_FILE_SIZE) {
                throw new OnlineException(413, "File size too bit for free Dropbox account");
            }

            HttpResponse response = dropboxClient.putFile(uploadData.getDropboxRoot(), uploadData.getPath(), uploadData.getCacheFile(), fileName);
            logger.fine("Dropbox upload of " + fileName + " complete");

            // we are expecting 200 status
            if (response.getStatusLine().getStatusCode() == 200) {
                if (uploadData.getCacheId() != -1) {
                    // Completion is recorded under the display name with fileName as its second
                    // value. Failures are recorded under fileName.
                    cacheEntries.uploadComplete(uploadData.getDisplayName(), fileName);
                }
            }
            else {
                if (uploadData.getCacheId() != -1) {
                    cacheEntries.uploadFailed(fileName);
                }

                logger.severe("Dropbox HTTP error: " + response.getStatusLine().getReasonPhrase() + "(" + response.getStatusLine().getStatusCode() + ")");
                // The put's own status is passed on, so a 503 here reaches UploadThread's limited
                // retry with a delay.
                throw new OnlineException(response.getStatusLine().getStatusCode(), "Dropbox HTTP error");
            }
        }
        catch (DropboxException dbe) {
            logger.finest("DropboxException caught in DropboxUploadManager");
            throw new OnlineException("Dropbox DropboxException", dbe);
        }
        catch (java.net.SocketTimeoutException e) {
            logger.finest("SocketTimeoutException caught in DropboxUploadManager");
            throw new OnlineConnectionException();
        }
        catch (OnlineException e) {
            // Rethrown unchanged so the generic catch below does not wrap it and lose its HTTP
            // status.
            throw e;
        }
        catch (Exception e) {
            logger.finest("Exception caught in DropboxUploadManager");
            throw new OnlineException("Dropbox unhandled exception", e);
        }
    }

    @Override
    public String getDestinationName() {
        return "dropbox";
    }
}
