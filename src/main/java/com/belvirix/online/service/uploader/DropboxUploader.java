/*
 * Uploads one part file to a Dropbox path with the stored access token pair, overwriting any file
 * already at that path. The account quota and the API size limit are checked first, then the file
 * is streamed with progress forwarded through an inner listener, and the stream is closed
 * afterwards. Dropbox exceptions are translated into UploaderHttpResponseException carrying an
 * HTTP code, a plain IOException, or UploaderException.
 */
package com.belvirix.online.service.uploader;

import android.content.Context;
import android.os.Bundle;

import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.exception.DropboxException;
import com.dropbox.client2.exception.DropboxIOException;
import com.dropbox.client2.exception.DropboxServerException;
import com.dropbox.client2.exception.DropboxUnlinkedException;
import com.belvirix.android.dropbox.DropboxClient;
import com.belvirix.android.uploadmanager.DropboxDestinationData;
import com.belvirix.io.IOUtils;
import com.belvirix.online.service.UploaderException;
import com.belvirix.online.service.UploaderHttpResponseException;
import com.belvirix.util.ProgressListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.logging.Logger;

public class DropboxUploader extends UploaderBase
{
    public static final String CONSUMER_KEY = "DROPBOX_CONSUMER_KEY";
    public static final String CONSUMER_SECRET = "DROPBOX_CONSUMER_SECRET";
    private static final Logger logger = Logger.getLogger(DropboxUploader.class.getName());

    public DropboxUploader(final String name, final int trafficStatsTag)
    {
        super(name, trafficStatsTag);
    }

    @Override
    public void upload(final Context context, final File localFile, final Bundle destinationData, final ProgressListener progressListener) throws IOException, UploaderException
    {
        aborted = false;

        DropboxDestinationData.validate(destinationData);

        try
        {
            final String filename = destinationData.getBundle("part_bundle_data").getString("dropbox_part_file_name");
            // Missing token entries come through as null instead of failing at this point.
            final String tokenKey = destinationData.getString("dropbox_access_token_key", null);
            final String tokenSecret = destinationData.getString("dropbox_access_token_secret", null);

            final DropboxClient client = new DropboxClient(CONSUMER_KEY, CONSUMER_SECRET, tokenKey, tokenSecret);

            // Checked before the file is opened, so a quota failure never opens a stream.
            checkQuota(localFile, client);

            FileInputStream fis = null;
            try
            {
                fis = new FileInputStream(localFile);
                // The configured folder and part name are joined with "/", e.g. "/backups" and
                // "a.part" give "/backups/a.part".
                final String path = destinationData.getString("dropbox_path") + "/" + filename;

                logger.finest("Creating new Dropbox Progress Listener wrapping " + progressListener);
                client.putFileOverwrite(path, fis, localFile.length(), new DropboxProgressListener(progressListener));
            }
            finally
            {
                // Runs whether or not the put fails, so the stream is released on every path out
                // of the inner try.
                IOUtils.closeQuietly(fis);
            }

            logger.fine("Dropbox upload of " + filename + " complete");
        }
        catch (DropboxServerException e)
        {
            logger.severe("Dropbox HTTP error: " + e.body.error + "(" + e.error + ")");
            // A 403 keeps the server's message; any other status code is passed through with a
            // generic message.
            if (e.error == 403)
            {
                throw new UploaderHttpResponseException(403, e.getMessage());
            }
            else
            {
                throw new UploaderHttpResponseException(e.error, "Dropbox HTTP error");
            }
        }
        catch (DropboxUnlinkedException e)
        {
            logger.severe("Dropbox account unlinked from application");
            throw new UploaderHttpResponseException(401, "Dropbox unlinked account error");
        }
        catch (DropboxIOException e)
        {
            // An IOException cause is rethrown as is, so callers see network failures as
            // IOException; an exception thrown inside a catch clause is not caught by the later
            // clauses of the same try.
            if (e.getCause() != null && e.getCause() instanceof IOException)
            {
                throw (IOException) e.getCause();
            }
            throw new UploaderException("Unknown DropboxIOException", e);
        }
        catch (DropboxException e)
        {
            throw new UploaderException("Unknown DropboxException", e);
        }
        catch (final UploaderException exception)
        {
            // Lets the 413 and 419 errors from checkQuota out unchanged, so the catch-all below
            // does not wrap them.
            throw exception;
        }
        catch (final Exception exception)
        {
            // Anything else thrown in the try, such as a FileNotFoundException from opening the
            // file, ends here wrapped as UploaderException.
            throw new UploaderException("Dropbox unhandled exception", exception);
        }
    }

    /**
     * Rejects a file larger than quota minus quotaNormal with 419 before testing the fixed API
     * limit, which gives 413, so a file failing both tests reports 419.
     */
    private void checkQuota(final File localFile, final DropboxClient client) throws DropboxException, UploaderException
    {
        final DropboxAPI.Account accountInfo = client.accountInfo();
        final long quota = accountInfo.quota;
        final long quotaNormal = accountInfo.quotaNormal;

        if (localFile.length() > quota - quotaNormal)
        {
            throw new UploaderHttpResponseException(419, "Dropbox does not have enough space for the file");
        }

        // Upper file size limit of the Dropbox API (180 MB)
        if (localFile.length() > 188743680L)
        {
            throw new UploaderHttpResponseException(413, "File size too big for the Dropbox API Limit");

        }
    }

    /**
     * Adapts Dropbox SDK progress callbacks to the app's listener with the byte counts unchanged.
     */
    public class DropboxProgressListener extends com.dropbox.client2.ProgressListener
    {
        private ProgressListener uploadProgressListener;

        public DropboxProgressListener(final ProgressListener uploadProgressListener)
        {
            this.uploadProgressListener = uploadProgressListener;
        }

        @Override
        public void onProgress(long bytesTransfered, long totalBytesToTransfer)
        {
            uploadProgressListener.onProgress(bytesTransfered, totalBytesToTransfer);
        }
    }
}
