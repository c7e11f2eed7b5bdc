/*
 * Uploads a cached file to Box. It deserialises the destination data, sends the cache file named
 * as the display name plus ".sbf" into the chosen folder, optionally tags the uploaded file, and
 * records success or failure in the "boxnet" cache entries. Box status strings are turned into
 * HTTP-style codes through HTTP_STATUS_MAP so that UploadThread can pick a final status. Socket
 * timeouts become OnlineConnectionException, Box and other exceptions are wrapped in
 * OnlineException, and OnlineExceptions pass through unchanged.
 */
package com.belvirix.onlineservice.boxnet;

import android.content.Context;

import com.belvirix.cachemanager.CacheManager;
import com.belvirix.cachemanager.CacheManagerEntries;
import com.belvirix.android.io.PathServer;
import com.belvirix.onlineservice.IUploadManager;
import com.belvirix.onlineservice.OnlineConnectionException;
import com.belvirix.onlineservice.OnlineException;
import com.belvirix.util.DataSerialiser;

import java.io.File;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

import net.box.BoxExternalAPI;
import net.box.factories.BoxRequestFactory;
import net.box.functions.AddToTagRequest;
import net.box.functions.AddToTagResponse;
import net.box.functions.UploadRequest;
import net.box.functions.UploadResponse;
import net.box.impl.simple.SimpleBoxImpl;
import net.box.objects.BoxException;
import net.box.objects.UploadResult;

public class BoxNetUploadManager implements IUploadManager {

    private static final Logger logger = Logger.getLogger(BoxNetUploadManager.class.getName());

    /**
     * Shared by upload and add-to-tag statuses. Any status absent from this map is turned into 400
     * by getHttpErrorFromStatus.
     */
    static Map<String, Integer> HTTP_STATUS_MAP = new HashMap<String, Integer>();

    static {
        HTTP_STATUS_MAP.put("upload_ok", 200);
        HTTP_STATUS_MAP.put("wrong auth token", 401);
        HTTP_STATUS_MAP.put("application_restricted", 403);
        // UploadThread keeps 419 and 413 as its own final statuses. Codes such as 401 or 403 fall
        // into its default branch and stay 491.
        HTTP_STATUS_MAP.put("not_enough_free_space", 419);
        HTTP_STATUS_MAP.put("filesize_limit_exceeded", 413);
        HTTP_STATUS_MAP.put("e_access_denied", 403);
        HTTP_STATUS_MAP.put("access_denied", 403);

        //Add to Tag
        HTTP_STATUS_MAP.put("addtotag_ok", 200);
        HTTP_STATUS_MAP.put("not_logged_in", 401);
        HTTP_STATUS_MAP.put("application_restricted", 403);
        HTTP_STATUS_MAP.put("addtotag_error", 400);
    }

    /* (non-Javadoc)
      * @see com.belvirix.onlineservice.IUploadManager#uploadFile(android.content.Context, java.lang.String)
      */
    @Override
    public void uploadFile(Context context, String destinationData) throws OnlineException {
        try {
            DataSerialiser<BoxNetUploadData> uploadSerialiser = new DataSerialiser<BoxNetUploadData>();
            BoxNetUploadData uploadData = uploadSerialiser.deserialise(destinationData);
            if (!uploadData.valid()) {
                // The generic catch below wraps this in an OnlineException with no HTTP status, so
                // UploadThread handles it as a counted retry.
                throw new IllegalStateException("BoxNet Upload data is not valid");
            }

            logger.finest("FolderId = " + uploadData.getFolderId());

            CacheManagerEntries cacheEntries = new CacheManagerEntries(
                    context,
                    "boxnet",
                    CacheManager.makeCacheFolder(new PathServer(), context, "boxnet"));

            BoxExternalAPI boxExternalAPI = new SimpleBoxImpl();

            HashMap<String, File> files = new HashMap<String, File>();
            String fileName = uploadData.getDisplayName() + ".sbf";
            // Keyed by the upload name, which is what the Box request sends for this single file.
            files.put(fileName, uploadData.getCacheFile());

            UploadRequest uploadRequest = BoxRequestFactory.createUploadRequest(
                    uploadData.getAuthToken(),
                    true,
                    uploadData.getFolderId(),
                    files);

            UploadResponse uploadResponse = boxExternalAPI.upload(uploadRequest);

            if (!uploadResponse.getStatus().equals("upload_ok")) {
                cacheEntries.uploadFailed(uploadData.getDisplayName());
                logger.severe("BoxNet Upload error: " + uploadResponse.getStatus());

                // When only some files failed, the first result's error info is mapped instead.
                // For example, "filesize_limit_exceeded" there yields 413, while
                // "upload_some_files_failed" itself is not in the map and would give 400.
                if (uploadResponse.getStatus().equals("upload_some_files_failed") &&
                        uploadResponse.getUploadResultList().size() > 0) {
                    throw new OnlineException(getHttpErrorFromStatus(((UploadResult) uploadResponse.getUploadResultList().get(0)).getErrorInfo()), "BoxNet upload failed: " + uploadResponse.getStatus());
                }
                throw new OnlineException(getHttpErrorFromStatus(uploadResponse.getStatus()), "BoxNet upload failed: " + uploadResponse.getStatus());
            }

            // One file was sent, so exactly one result is required. Status 500 lands in
            // UploadThread's default branch.
            if (uploadResponse.getUploadResultList().size() != 1) {
                cacheEntries.uploadFailed(uploadData.getDisplayName());
                throw new OnlineException(500, "Only expected 1 upload result");
            }

            UploadResult result = (UploadResult) uploadResponse.getUploadResultList().get(0);

            logger.fine("BoxNet upload of " + result.getFile().getFileName() + " complete");

            if (uploadData.getTags() != null) {
                // And now we can add the tags
                AddToTagRequest addToTagRequest = BoxRequestFactory.createAddToTagRequest(
                        uploadData.getApiKey(),
                        uploadData.getAuthToken(),
                        uploadData.getTags(),
                        "file", result.getFile().getFileId());
                AddToTagResponse addToTagResponse = boxExternalAPI.addToTag(addToTagRequest);

                if (!addToTagResponse.getStatus().equals("addtotag_ok")) {
                    // Recorded as failed only for a real cache id, not -1. At this point the file
                    // itself is already uploaded.
                    if (uploadData.getCacheId() != -1) {
                        cacheEntries.uploadFailed(uploadData.getDisplayName());
                    }
                    throw new OnlineException(getHttpErrorFromStatus(addToTagResponse.getStatus()), "BoxNet add_to_tag failed: " + addToTagResponse.getStatus());
                }
            }

            if (uploadData.getCacheId() != -1) {
                // The Box file id from the result is stored with the completed entry.
                cacheEntries.uploadComplete(uploadData.getDisplayName(), result.getFile().getFileId());
            }
        }
        catch (BoxException e) {
            logger.finest("BoxException caught in BoxNetUploadManager");
            throw new OnlineException("BoxNet BoxException", e);
        }
        catch (java.net.SocketTimeoutException e) {
            logger.finest("SocketTimeoutException caught in BoxNetUploadManager");
            throw new OnlineConnectionException();
        }
        catch (OnlineException e) {
            throw e;
        }
        catch (Exception e) {
            logger.finest("Exception caught in BoxNetUploadManager");
            throw new OnlineException("BoxNet unhandled exception", e);
        }
    }

    /**
     * For example, "not_logged_in" returns 401, and an unlisted status such as
     * "upload_some_files_failed" returns 400.
     */
    private int getHttpErrorFromStatus(String status) {
        if (HTTP_STATUS_MAP.containsKey(status)) {
            return HTTP_STATUS_MAP.get(status);
        }

        // unknown service status is reported as a bad request
        return 400;
    }

    /* (non-Javadoc)
      * @see com.belvirix.onlineservice.IUploadManager#getDestinationName()
      */
    @Override
    public String getDestinationName() {
        return "boxnet";
    }
}
