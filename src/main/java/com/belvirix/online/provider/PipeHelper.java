/*
 * Callers get the read end of a new pipe at once, while the supplied PipeDataWriter fills the
 * write end on its own thread. That thread closes the write end after the writer returns, and this
 * close is what gives the reader end of stream.
 */
package com.belvirix.online.provider;

import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * ContentProvider.openPipeHelper for releases before Honeycomb: creates a pipe, lets the writer
 * fill its write end on a background thread and returns the read end.
 */
public class PipeHelper {
    private static final Logger logger = Logger.getLogger(PipeHelper.class.getName());

    public interface PipeDataWriter<T> {
        void writeDataToPipe(ParcelFileDescriptor output, Uri uri, String mimeType, Bundle opts, T args);
    }

    public static <T> ParcelFileDescriptor openPipeHelper(final Uri uri, final String mimeType,
            final Bundle opts, final T args, final PipeDataWriter<T> func) throws IOException {
        final ParcelFileDescriptor[] fds = ParcelFileDescriptor.createPipe();

        new Thread(new Runnable() {
            @Override
            public void run() {
                func.writeDataToPipe(fds[1], uri, mimeType, opts, args);
                try {
                    // Runs after writeDataToPipe returns; until the write end is closed, the
                    // reader's reads do not reach end of stream.
                    fds[1].close();
                } catch (IOException e) {
                    logger.log(Level.WARNING, "Failure closing pipe", e);
                }
            }
        }).start();

        // createPipe puts the read end in fds[0] and the write end in fds[1].
        return fds[0];
    }
}
