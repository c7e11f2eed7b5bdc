/*
 * Uploads one part file to KT Cloud in three calls: create a file entry in the root or scheduled
 * folder, get an upload token for it, then PUT the content to the token's URL through the injected
 * HTTP transport. Progress is reported by the file content wrapper while the body is written, and
 * the request retries with exponential back-off for at most two minutes. A 4xx code from the
 * service or the PUT becomes UploaderRetryException; other failures become
 * UploaderHttpResponseException or UploaderException.
 */
package com.belvirix.online.service.uploader;

import android.content.Context;
import android.os.Bundle;

import com.google.api.client.http.ExponentialBackOffPolicy;
import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpResponse;
import com.google.api.client.http.HttpResponseException;
import com.google.api.client.http.HttpTransport;
import com.google.common.primitives.Ints;
import com.belvirix.android.ktcloud.KTCloudException;
import com.belvirix.android.ktcloud.KTCloudResponseException;
import com.belvirix.android.ktcloud.model.FileToken;
import com.belvirix.android.ktcloud.model.Folder;
import com.belvirix.android.uploadmanager.KTCloudDestinationData;
import com.belvirix.online.ktcloud.KTCloudLocation;
import com.belvirix.online.service.UploaderException;
import com.belvirix.online.service.UploaderHttpResponseException;
import com.belvirix.online.service.UploaderRetryException;
import com.belvirix.online.utils.ProgressFileContent;
import com.belvirix.time.TimeSpan;
import com.belvirix.util.ProgressListener;

import java.io.File;
import java.io.IOException;
import java.util.logging.Logger;

public class KTCloudUploader extends UploaderBase {
    private static final Logger logger = Logger.getLogger(KTCloudUploader.class.getName());

    private KTCloudLocation location;
    private HttpTransport httpTransport;

    public KTCloudUploader(final String name, final int trafficStatsTag, KTCloudLocation location, HttpTransport httpTransport)
    {
        super(name, trafficStatsTag);
        this.location = location;
        this.httpTransport = httpTransport;
    }

    @Override
    public void upload(final Context context, final File localFile, final Bundle destinationData, final ProgressListener progressListener) throws IOException, UploaderException
    {
        aborted = false;

        KTCloudDestinationData.validate(destinationData);

        String partFilename;

        try
        {
            partFilename = destinationData.getBundle("part_bundle_data").getString("ktcloud_part_file_name");
            String mimeType = destinationData.getString("ktcloud_mimetype");
            // Bundle.getBoolean returns false when the key is absent, so only an explicit true
            // uploads into the scheduled folder.
            Boolean isScheduled = destinationData.getBoolean("ktcloud_is_scheduled");

            Folder rootFolder;
            if(isScheduled)
            {
                rootFolder = location.getScheduledFolder(null);
            } else {
                rootFolder = location.getRootFolder();
            }

            com.belvirix.android.ktcloud.model.File createdFileOnKTCloud = location.getClient().createFile(partFilename, mimeType, rootFolder.getFolderId());
            // The token is requested with "UP" for the new file's id, and its URL is resolved with
            // the client's API token, so the file entry must be created first.
            FileToken fileToken = location.getClient().createFileToken(createdFileOnKTCloud.getFileId(), "UP");

            ProgressFileContent content = new ProgressFileContent(mimeType, localFile, progressListener);
            HttpRequest request = httpTransport.createRequestFactory().buildPutRequest(new GenericUrl(fileToken.getUrl(location.getClient().getApiToken())), content);

            //Explicitly set an ExponentialBackOffPolicy limited to two minutes of retries
            ExponentialBackOffPolicy bop = ExponentialBackOffPolicy.builder().setMaxElapsedTimeMillis(Ints.saturatedCast(TimeSpan.fromMinutes(2L).toMilliseconds())).build();
            // The policy takes the limit as an int, hence Ints.saturatedCast: 120,000 ms fits, and
            // a longer span would clamp to Integer.MAX_VALUE instead of wrapping.
            request.setBackOffPolicy(bop);

            HttpResponse response = request.execute();

            if(!response.isSuccessStatusCode()){
                logger.warning("KTCloud returned unsuccessful status code "+response.getStatusCode());
                // A 4xx status throws the retry exception here; only other codes reach the throw
                // below.
                checkFor4xxErrorAndThrow(response.getStatusCode(), null);
                throw new UploaderHttpResponseException(response.getStatusCode(),response.getHeaders(),"Failed to upload: "+response.getStatusMessage()+"("+response.getStatusCode()+")");
            }
            logger.fine("KT Cloud upload of " + partFilename + " complete");
        }
        catch ( KTCloudResponseException kre )
        {
            // KT Cloud result codes follow the same rule, e.g. 404 becomes UploaderRetryException
            // while 500 is wrapped as UploaderException with the code in the message.
            checkFor4xxErrorAndThrow(kre.getResultCode(), kre);
            throw new UploaderException("KTCloud Response Error ("+kre.getResultCode()+"):", kre);
        }
        catch ( KTCloudException ke )
        {
            throw new UploaderException("KTCloud Error:", ke);
        }
        catch(HttpResponseException hre) {
            checkFor4xxErrorAndThrow(hre.getStatusCode(), hre);
            throw new UploaderHttpResponseException(hre.getStatusCode(),"Failed to upload: "+hre.getStatusMessage()+"("+hre.getStatusCode()+")", hre);
        }
    }

    /**
     * Throws UploaderRetryException for codes 400 through 499 inclusive and returns normally
     * otherwise, leaving the caller to choose the exception for every other code.
     */
    private void checkFor4xxErrorAndThrow(int resCode, Exception e) throws UploaderException {
        if(resCode >= 400 && resCode < 500){
            throw new UploaderRetryException(resCode, e);
        }
    }

    static final int MB = 1024 * 1024;
    static final int MAX_CHUNK_SIZE = 1 * MB;
}
