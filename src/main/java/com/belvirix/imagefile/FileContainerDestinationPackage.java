/*
 * Restore destination for file containers holding a package file. It reads filename, length and
 * last modified time in that order, then on restore moves the reader past the data without writing
 * it anywhere. After the skip it starts a background thread that logs the stored file name and
 * prepares a view intent for a package archive; that thread never touches the image reader.
 */
package com.belvirix.imagefile;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.google.inject.Inject;
import com.belvirix.android.content.IContentResolver;
import com.belvirix.imagefile.storage.IImageReader;

import java.io.IOException;
import java.util.logging.Logger;

public class FileContainerDestinationPackage
implements IFileContainerDestination {
    private static Logger logger = Logger.getLogger(
            FileContainerDestinationFile.class.getName());
    private String fileName;
    private long lastModified;
    private int length;
    IContentResolver contentResolver;
    
    @Inject
    public FileContainerDestinationPackage(IContentResolver contentResolver, Context context) {
        this.contentResolver = contentResolver;
    }

    /**
     * The property order must match the order the backup side wrote them in: filename, then length
     * as a 32-bit int, then last modified as a 64-bit int.
     */
    public void readProperties(ContainerReader containerReader)
            throws ImageFileFormatException, IOException {
        // Read the path
        Property property = containerReader.readVerfiedProperty(FileContainer.FILENAME, ContainerValueType.StringType);
        this.fileName = property.getValue().getStringValue();
        logger.fine("Read filename property "+ fileName);
        
        // Read the length
        this.length = containerReader.readVerfiedProperty(FileContainer.LENGTH, ContainerValueType.Int32Type).getValue().getInt32Value();
        logger.fine("Read length property " + this.length);
        
        // Read the last modified time.
        this.lastModified = containerReader.readVerfiedProperty(FileContainer.LAST_MODIFIED, ContainerValueType.Int64Type).getValue().getInt64Value();
        logger.fine("Read lastModified property " + lastModified);
    }

    /**
     * The skip of length bytes happens on the calling thread before returning, so the reader is
     * left just past this container's data.
     */
    public void restoreFileData(IImageReader imageReader) throws IOException {
            imageReader.skip(length);
            Thread t = new Thread() {
                @Override
                public void run() {
                    Log.d("SpriteBackup", "filename: " + fileName);
                    Uri packageURI =
                            Uri.parse("file:///sdcard/xbackup/com.rerware.android.MyBackup.apk");
                    Intent apkintent = new Intent(Intent.ACTION_VIEW);
                    apkintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    apkintent.setDataAndType(packageURI, "application/vnd.android.package-archive");
                }
            };
            t.start();
    }

    /**
     * Counts the three properties read above; FileContainerRestore compares it with the stored
     * count minus one for the DATA property.
     */
    public int expectedNumberOfProperties() {
        return 3;
    }

    public int getLength() {
        return this.length;
    }
}
