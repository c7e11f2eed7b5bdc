/*
 * Contract for sending one local part file to a remote destination described by a bundle, with
 * progress callbacks, a name, a traffic stats tag and an abort request.
 */
package com.belvirix.online.service.uploader;

import android.content.Context;
import android.os.Bundle;

import com.belvirix.online.service.UploaderException;
import com.belvirix.util.ProgressListener;

import java.io.File;
import java.io.IOException;

public interface Uploader
{
    void upload(Context context, File localPartFile, Bundle destinationData, ProgressListener progressListener) throws IOException, UploaderException;

    String getName();

    int getTrafficStatsTag();

    void abort();
}
