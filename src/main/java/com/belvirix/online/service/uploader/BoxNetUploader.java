/*
 * Uploads one part file to a Box.net folder using the account's API key and auth token, then
 * optionally tags it. A fresh client checks the account's upload limit and free space before
 * sending, uploads the single file with progress forwarded through an inner listener, and requires
 * exactly one result. Box.net status strings are turned into HTTP-style codes through a shared
 * static map, so callers see UploaderHttpResponseException with a code, while BoxException becomes
 * UploaderException.
 */
package com.belvirix.online.service.uploader;

import android.content.Context;
import android.os.Bundle;

import com.belvirix.android.uploadmanager.BoxNetDestinationData;
import com.belvirix.online.service.UploaderException;
import com.belvirix.online.service.UploaderHttpResponseException;
import com.belvirix.util.ProgressListener;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

import net.box.BoxExternalAPI;
import net.box.BoxProgressListener;
import net.box.factories.BoxRequestFactory;
import net.box.functions.AddToTagRequest;
import net.box.functions.AddToTagResponse;
import net.box.functions.GetAccountInfoRequest;
import net.box.functions.UploadRequest;
import net.box.functions.UploadResponse;
import net.box.impl.simple.SimpleBoxImpl;
import net.box.objects.BoxException;
import net.box.objects.BoxUser;
import net.box.objects.UploadResult;

public class BoxNetUploader extends UploaderBase
{
    private static final Logger logger = Logger.getLogger(BoxNetUploader.class.getName());

    /**
     * Maps Box.net status strings to the HTTP codes attached to errors, and statuses not listed
     * map to 400. "application_restricted" is put twice with the same 403, so the map keeps a
     * single entry for it.
     */
    static Map<String, Integer> HTTP_STATUS_MAP = new HashMap<String, Integer>();
    static
    {
        HTTP_STATUS_MAP.put("upload_ok", 200);
        HTTP_STATUS_MAP.put("wrong auth token", 401);
        HTTP_STATUS_MAP.put("application_restricted", 403);
        HTTP_STATUS_MAP.put("not_enough_free_space", 419);
        HTTP_STATUS_MAP.put("filesize_limit_exceeded", 413);
        HTTP_STATUS_MAP.put("e_access_denied", 403);
        HTTP_STATUS_MAP.put("access_denied", 403);
        HTTP_STATUS_MAP.put("addtotag_ok", 200);
        HTTP_STATUS_MAP.put("not_logged_in", 401);
        HTTP_STATUS_MAP.put("application_restricted", 403);
        HTTP_STATUS_MAP.put("addtotag_error", 400);
    }

    public BoxNetUploader(final String name, final int trafficStatsTag)
    {
        super(name, trafficStatsTag);
    }

    @Override
    public void upload(final Context context, final File localFile, final Bundle destinationData, final ProgressListener progressListener) throws IOException, UploaderException
    {
        aborted = false;

        BoxNetDestinationData.validate(destinationData);

        try
        {
            final String api_key = destinationData.getString("box_net_api_key");
            final String auth_token = destinationData.getString("box_net_auth_token");
            final String folderId = destinationData.getString("box_net_folder_id");
            final String filename = destinationData.getBundle("part_bundle_data").getString("box_net_part_file_name");

            final BoxExternalAPI client = new SimpleBoxImpl();
            // The quota check runs before any bytes are sent, so an oversize file or a full
            // account fails early with 413 or 419.
            checkQuota(localFile, client, api_key, auth_token);

            // The request takes a name-to-file map; its single entry gives the remote file the
            // part file name.
            HashMap<String, File> filesToUpload = new HashMap<String, File>();
            filesToUpload.put(filename, localFile);

            UploadRequest uploadRequest = BoxRequestFactory.createUploadRequest(auth_token, true, folderId, filesToUpload);

            UploadResponse response = client.upload(uploadRequest, new BoxListener(progressListener), null);

            if (!response.getStatus().equals("upload_ok"))
            {

                logger.severe("BoxNet Upload error: " + response.getStatus());

                // For a partial failure the first result's error info picks the code, e.g.
                // "filesize_limit_exceeded" yields 413. With no results it falls through to the
                // status itself, which is not in the map and so yields 400.
                if (response.getStatus().equals("upload_some_files_failed"))
                {
                    if (response.getUploadResultList().size() > 0)
                    {
                        throw new UploaderHttpResponseException(getHttpErrorFromStatus(((UploadResult) response.getUploadResultList().get(0)).getErrorInfo()), "BoxNet upload failed: " + response.getStatus());
                    }
                }

                throw new UploaderHttpResponseException(getHttpErrorFromStatus(response.getStatus()), "BoxNet upload failed: " + response.getStatus());
            }


            // Only one file was sent, so any other count of results is reported as a 500.
            if (response.getUploadResultList().size() != 1)
            {
                throw new UploaderHttpResponseException(500, "Only expected 1 upload result");
            }

            final UploadResult result = (UploadResult) response.getUploadResultList().get(0);

            // Tagging happens only when the key is present and only after a successful upload,
            // using the file id from the single result; a tagging failure throws although the file
            // is already stored.
            if (destinationData.containsKey("box_net_tags"))
            {
                updateTags(client, api_key, auth_token, destinationData.getStringArray("box_net_tags"), result.getFile().getFileId());
            }

            logger.fine("Box.net upload of " + filename + " complete");
        }
        catch (final BoxException boxException)
        {
            throw new UploaderException("Unknown BoxException", boxException);
        }
    }

    /**
     * Adds the given tags to the uploaded item as a "file" object. Any status other than
     * addtotag_ok is mapped through the status table, e.g. "not_logged_in" gives 401.
     */
    private void updateTags(final BoxExternalAPI client, final String api_key, final String auth_token, final String[] tags, String fileId) throws IOException, BoxException, UploaderException
    {
        AddToTagRequest addToTagRequest = BoxRequestFactory.createAddToTagRequest(api_key, auth_token, tags, "file", fileId);
        AddToTagResponse response = client.addToTag(addToTagRequest);

        if (!response.getStatus().equals("addtotag_ok"))
        {
            throw new UploaderHttpResponseException(getHttpErrorFromStatus(response.getStatus()), "BoxNet add_to_tag failed: " + response.getStatus());
        }
    }

    /**
     * Fetches the account info and rejects the file in two steps: first against the account's
     * maximum upload size (413), then against free space, computed as space amount minus space
     * used (419). Example: an amount of 1,000, 900 used and a 150-byte file leave 100 free, so it
     * fails with 419.
     */
    private void checkQuota(final File localFile, final BoxExternalAPI client, final String api_key, final String auth_token) throws UploaderException, IOException, BoxException
    {
        final long fileSize = localFile.length();

        final GetAccountInfoRequest accountInfoRequest = BoxRequestFactory.createAccountInfoRequest(api_key, auth_token);
        final BoxUser user = client.getAccountInfo(accountInfoRequest).getUser();

        if (fileSize > user.getMaxUploadSize())
        {
            logger.warning("File size too big for Box.net account (" + fileSize + ")");
            throw new UploaderHttpResponseException(413, "File size too big for the Box.net account");
        }

        if (fileSize > user.getSpaceAmount() - user.getSpaceUsed())
        {
            logger.warning("Box.net does not have enough space for the file. File size is " + fileSize + ". Free space is " + (user.getSpaceAmount() - user.getSpaceUsed()));
            throw new UploaderHttpResponseException(419, "Box.net does not have enough space for the file");
        }
    }

    /**
     * Returns the mapped code, or 400 for any status the table does not contain.
     */
    private int getHttpErrorFromStatus(final String status)
    {
        return HTTP_STATUS_MAP.containsKey(status) ? HTTP_STATUS_MAP.get(status) : 400;
    }

    /**
     * Adapts Box.net progress callbacks to the app's listener, passing both byte counts through
     * unchanged.
     */
    private class BoxListener extends BoxProgressListener
    {
        private final ProgressListener progressListener;

        public BoxListener(final ProgressListener progressListener)
        {
            this.progressListener = progressListener;
        }

        @Override
        public void onProgress(long bytesTransfered, long totalBytesToTransfer)
        {
            progressListener.onProgress(bytesTransfered, totalBytesToTransfer);
        }
    }
}
