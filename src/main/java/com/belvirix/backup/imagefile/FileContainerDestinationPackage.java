/*
 * Restores an APK entry from a backup image and hands it to ApkInstallManager for installation.
 * readProperties reads filename, length and last_modified in that order. restoreFileData then
 * writes length bytes into a private file in the app's files directory, and installs it only when
 * the package manager can parse that file. The length field is static, so copyFile and every
 * instance share the value set by the most recent readProperties call on any instance.
 */
package com.belvirix.backup.imagefile;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.Uri;

import com.google.inject.Inject;
import com.belvirix.android.content.IContentResolver;
import com.belvirix.backup.imagefile.storage.IImageReader;
import com.belvirix.backup.pm.ApkInstallManager;
import com.belvirix.io.FilenameUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.util.logging.Level;
import java.util.logging.Logger;

public class FileContainerDestinationPackage implements IFileContainerDestination {
    private static Logger logger = Logger.getLogger(FileContainerDestinationPackage.class.getName());

    private static final String APK_INSTALL_DIR = "apks";

    /**
     * Static so that the static copyFile can use it as its byte limit. It holds whatever the
     * latest readProperties on any instance stored.
     */
    private static int length;

    private String fileName;

    /**
     * Appended to the base name of each temp file so that repeated restores by one instance get
     * distinct names, starting at 1.
     */
    private int sequence = 1;

    private Context context;

    IContentResolver contentResolver;

    private final ApkInstallManager apkInstallWatcher;

    @Inject
    public FileContainerDestinationPackage(IContentResolver contentResolver, Context context,
            ApkInstallManager apkInstallWatcher) {
        this.context = context;
        this.contentResolver = contentResolver;
        this.apkInstallWatcher = apkInstallWatcher;
    }

    @Override
    public void readProperties(ContainerReader containerReader) throws ImageFileFormatException,
            IOException {
        Property property = containerReader.readVerfiedProperty("filename",
                ContainerValueType.StringType);
        fileName = property.getValue().getStringValue();

        logger.fine("Read filename property " + fileName);

        property = containerReader.readVerfiedProperty("length", ContainerValueType.Int32Type);
        length = property.getValue().getInt32Value();
        logger.fine("Read length property " + length);

        property = containerReader.readVerfiedProperty("last_modified", ContainerValueType.Int64Type);
        // The value is read so the reader moves past this property, and it is logged, but it is
        // not kept.
        long lastModified = property.getValue().getInt64Value();
        logger.fine("Read lastModified property " + lastModified);
    }

    public static void copyFile(IImageReader input, File dst) throws IOException {
        OutputStream out = new FileOutputStream(dst);

        try {
            // Transfer bytes from in to out
            final int BUFFER_SIZE = 4096;
            byte[] buf = new byte[BUFFER_SIZE];
            int len;
            long totalLen = 0;
            // Counts down from the entry length so the copy never reads past this entry into the
            // next data in the image. Example: a length of 10000 reads 4096, then 4096, then 1808
            // bytes.
            long totalLenRemaining = length;
            do {
                // The cast cannot lose data because the chosen value is at most BUFFER_SIZE.
                int readAmount = (int) (totalLenRemaining < BUFFER_SIZE ? totalLenRemaining : BUFFER_SIZE);
                len = input.read(buf, 0, readAmount);
                if (len > 0) {
                    out.write(buf, 0, len);
                    totalLen += len;
                    totalLenRemaining -= len;
                }
            } while (len != -1 && totalLenRemaining > 0);

            return;
        } finally {
            out.close();
        }
    }

    File createTempPackageFile(String filePath, IImageReader imageReader) throws IOException {
        final String baseName = FilenameUtils.getBaseName(filePath);
        final String extension = FilenameUtils.getExtension(filePath);
        // Example: "app.apk" with sequence 1 becomes "app1.apk", and the next restore by the same
        // instance becomes "app2.apk".
        String restoreFileName = baseName + Integer.toString(sequence++) + "." + extension;

        // Create the file private in the app's files directory, then fill it
        FileOutputStream fos = context.openFileOutput(restoreFileName, Context.MODE_PRIVATE);
        // The stream is closed at once. Opening it only creates the file with MODE_PRIVATE, so
        // getFileStreamPath can return a File for copyFile to fill.
        fos.close();
        final File tmpPackageFile = context.getFileStreamPath(restoreFileName);

        copyFile(imageReader, tmpPackageFile);

        return tmpPackageFile;
    }

    @Override
    public void restoreFileData(IImageReader imageReader) throws IOException {
        logger.finest("Restoring filename: " + fileName);
        File mTmpFile = createTempPackageFile(fileName, imageReader);
        logger.finest("Restore to tempfile: " + mTmpFile);

        Uri mPackageUri = Uri.parse("file://" + mTmpFile.getPath());

        // Parsing the archive yields the package name that installApk needs. A null result means
        // the file could not be read as an APK, so it is left uninstalled with a warning.
        PackageInfo packageInfo = context.getPackageManager().getPackageArchiveInfo(
                mTmpFile.getPath(), 0);
        if (packageInfo != null) {
            try {
                // Reflection failures from the install are logged and not rethrown, so
                // restoreFileData still returns normally.
                apkInstallWatcher.installApk(packageInfo.packageName, mTmpFile);
            } catch (InvocationTargetException e) {
                logger.log(Level.SEVERE, "InvocationTargetException:", e);
            } catch (IllegalAccessException e) {
                logger.log(Level.SEVERE, "IllegalArgumentException:", e);
            }
        } else {
            logger.warning("Unable to read package name from apk " + mTmpFile.getPath());
        }
    }

    @Override
    public int expectedNumberOfProperties() {
        // Matches filename, length and last_modified, the three properties readProperties reads.
        return 3;
    }

    @Override
    public int getLength() {
        return length;
    }
}
