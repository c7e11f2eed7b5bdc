package com.belvirix.backup.imagefile;

import android.os.ParcelFileDescriptor;
import android.os.RemoteException;

import com.belvirix.android.content.DataSystemFiles;
import com.belvirix.system.backup.ISystemService;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.logging.Logger;

/**
 * Source for a system file opened through ISystemService rather than directly. Only the paths
 * matched in getParcelFileDescriptor are supported.
 */
public class FileContainerSourceSystemFile implements IFileContainerSource {

    private static final Logger logger = Logger.getLogger(FileContainerSourceSystemFile.class.getSimpleName());
    private final ISystemService systemService;
    protected Properties properties;
    private ParcelFileDescriptor pfd;
    private int length;
    private boolean streamOpened;

    /**
     * For encapsulating system files to be backed up.  The file is opened through the SystemService.
     *
     * @param systemService The SystemService used to open the file.
     * @param filePath The path of the system file.
     */
    public FileContainerSourceSystemFile(ISystemService systemService, File filePath) throws RemoteException {
        this.systemService = systemService;

        this.properties = new Properties();
        this.pfd = getParcelFileDescriptor(filePath);
        // A null descriptor, meaning the file does not exist, is recorded as length 0 instead of
        // failing construction.
        if (pfd == null) {
            length = 0;
        } else {
            length = (int) pfd.getStatSize();
        }
        properties.addProperty("length", new PropertyValue(length));
        properties.addProperty("filename", new PropertyValue(filePath.getPath()));
    }

    @Override
    public int getLength() {
        return length;
    }

    @Override
    public Properties getProperties() {
        return properties;
    }

    @Override
    public InputStream getStream() {
        if (pfd == null) {
            return new ByteArrayInputStream(new byte[0]);
        }
        streamOpened = true;
        return new ParcelFileDescriptor.AutoCloseInputStream(pfd);
    }

    /**
     * Closes the descriptor if no stream was obtained. Otherwise the descriptor is closed when the
     * stream from getStream() is closed.
     */
    @Override
    public void close() {
        if (!streamOpened && pfd != null) {
            try {
                pfd.close();
            } catch (IOException e) {
                logger.warning("Could not close descriptor: " + e);
            }
        }
    }

    /**
     * Returns a ParcelFileDescriptor to the file whose path is given.  Uses the current SystemService
     * connection to find the ParcelFileDescriptor.
     *
     * @param filePath The path of the file to be backed up.
     * @return A pfd instance pointing to the file specified, null if it doesn't exist.
     * @throws RemoteException In case of an unexpected communication error with the SystemService.
     */
    private ParcelFileDescriptor getParcelFileDescriptor(File filePath) throws RemoteException {
        // Paths are compared with File.equals, so they must match a DataSystemFiles constant as an
        // exact path. Any other path throws IllegalStateException.
        ParcelFileDescriptor pfd;
        if (filePath.equals(DataSystemFiles.APPWIDGETS_FILE_PATH)) {
            pfd = systemService.getDefaultAppWidgetFile();
        } else if (filePath.equals(DataSystemFiles.GESTURE_FILE_PATH)) {
            pfd = systemService.getDefaultGestureFile();
        } else if (filePath.equals(DataSystemFiles.PASSWORD_FILE_PATH)) {
            pfd = systemService.getDefaultPasswordFile();
        } else if (filePath.equals(DataSystemFiles.LIVE_WALLPAPER_FILE_PATH)) {
            pfd = systemService.getDefaultWallPaperFile();
        } else if (filePath.equals(DataSystemFiles.CITYLIST_FILE_PATH)) {
            pfd = systemService.getCityListFile();
        } else if (filePath.equals(DataSystemFiles.WORLDCLOCK_FILE_PATH)) {
            pfd = systemService.getWorldClockFile();
        } else if (filePath.equals(DataSystemFiles.JB_LIVE_WALLPAPER_FILE_PATH)) {
            pfd = systemService.getJBLiveWallPaperFile();
        } else if (filePath.equals(DataSystemFiles.JB_APPWIDGETS_FILE_PATH)) {
            pfd = systemService.getJBDefaultAppWidgetFile();
        } else {
            throw new IllegalStateException("No SystemService API for " + filePath);
        }
        return pfd;
    }
}
