/*
 * Restores one file from the Backup Folder section of an image onto device storage. readProperties
 * reads filename, length and last_modified, and splits the filename at the folder name into a
 * storage prefix and a path inside the folder. restoreFileData then chooses the current SD card or
 * internal storage root, remaps the path if that root differs from the stored prefix, and checks
 * that the final path lies under the folder before writing. When a file is given up before
 * writing, its length bytes are skipped so the reader stays positioned at the next entry.
 */
package com.belvirix.backup.imagefile;

import android.content.Context;

import com.google.inject.Inject;
import com.belvirix.android.io.IPathServer;
import com.belvirix.backup.imagefile.storage.IImageReader;
import com.belvirix.backup.imagefile.storage.StreamImageWriter;
import com.belvirix.backup.location.Constants;
import com.belvirix.diagnostic.ReadOnlyException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.NoSuchElementException;
import java.util.logging.Logger;

import lombok.SneakyThrows;

/*
 * Restores files of the Backup Folder. The stored file name carries the storage directory as a
 * prefix; when that differs from the current storage directory the file is remapped onto it.
 */
public class FileContainerDestinationSpriteFolderFile implements IFileContainerDestination {
    private static Logger logger = Logger.getLogger(FileContainerDestinationFile.class.getName());

    private long lastModified;

    private String fileName;

    /**
     * Everything after the folder name in the stored filename. It is appended to a new root when
     * the file is remapped.
     */
    private String filePathInSpriteFolder;

    private int length;

    /**
     * Everything before the folder name. It is compared case-insensitively with the current
     * storage directory to decide whether to remap.
     */
    private String storagePathInBackupFile;

    /**
     * Set by checkRestoreLoaction and canonicalized in isInsideBaseDirectory; a restore target
     * must lie strictly beneath it.
     */
    private String restoreBaseDirectory;

    @Inject
    private IPathServer pathServer;
    
    private Context context;

    @Inject
    FileContainerDestinationSpriteFolderFile(Context context) {
        this.context = context;
    }

    @Override
    public void readProperties(ContainerReader containerReader) throws ImageFileFormatException,
            IOException {
        Property property = containerReader.readVerfiedProperty("filename",
                ContainerValueType.StringType);
        fileName = property.getValue().getStringValue();
        logger.fine("Read filename property " + fileName);

        //processing the file to remove the path from the name
        int markerPosition = fileName.indexOf(Constants.SPRITE_FOLDER_ON_STORAGE_NAME);
        // indexOf finds the first occurrence, so a name containing the folder name twice is split
        // at the earlier one. A name with no occurrence is rejected before length and
        // last_modified are read.
        if (markerPosition < 0) {
            throw new IOException("Filename is not inside the Backup Folder: " + fileName);
        }
        storagePathInBackupFile = fileName.substring(0, markerPosition);
        filePathInSpriteFolder = fileName.substring(markerPosition + Constants.SPRITE_FOLDER_ON_STORAGE_NAME.length());
        
        property = containerReader.readVerfiedProperty("length", ContainerValueType.Int32Type);
        length = property.getValue().getInt32Value();
        logger.fine("Read length property " + length);

        property = containerReader.readVerfiedProperty("last_modified", ContainerValueType.Int64Type);
        lastModified = property.getValue().getInt64Value();
        logger.fine("Read lastModified property " + lastModified);
    }

    @Override
    public void restoreFileData(IImageReader imageReader) throws IOException {
        // Must run before the containment check because it sets restoreBaseDirectory and can
        // rewrite fileName.
        checkRestoreLoaction();
        if (!isInsideBaseDirectory(fileName)) {
            logger.warning("Skipping file outside the Backup Folder: " + fileName);
            // Skipping length bytes keeps the reader aligned even though nothing is written.
            imageReader.skip(length);
            return;
        }
        restoreToPath(fileName, length, lastModified, imageReader);
    }

    private boolean isInsideBaseDirectory(String name) throws IOException {
        String basePath = new File(restoreBaseDirectory).getCanonicalPath();
        String targetPath = new File(name).getCanonicalPath();
        // Canonical paths resolve ".." segments, so a name that climbs out of the folder fails
        // here. Appending the separator stops a sibling such as "<base>Other" from matching as a
        // prefix, and it also excludes the base directory itself.
        return targetPath.startsWith(basePath + File.separator);
    }

    private void checkRestoreLoaction() {
        // Default used when no storage is available or the stored root matches the current one:
        // the file goes back under the root it was backed up from.
        restoreBaseDirectory = storagePathInBackupFile + Constants.SPRITE_FOLDER_ON_STORAGE_NAME;
        // The SD card takes precedence; internal storage is consulted only when no SD card is
        // available.
        if (pathServer.isSdCardAvailable(context)) {
            // The trailing "/" puts the root in a form comparable with storagePathInBackupFile,
            // the text that came before the folder name.
            String sdcardDirectory = pathServer.getSdCardDirectory(context).getAbsolutePath() + "/";
            if (!sdcardDirectory.equalsIgnoreCase(storagePathInBackupFile)) {
                sdcardDirectory = sdcardDirectory + Constants.SPRITE_FOLDER_ON_STORAGE_NAME;
                restoreBaseDirectory = sdcardDirectory;
                // Example: a stored prefix of "/mnt/sdcard/" and a current root of "/storage/x"
                // give fileName "/storage/x/" plus the folder name plus filePathInSpriteFolder.
                fileName = sdcardDirectory + filePathInSpriteFolder;
            }
        } else if (pathServer.isInternalStorageAvailable(context)) {
            String internalStorageDirectory = pathServer.getInternalStorageDirectory(context)
                    .getAbsolutePath() + "/";
            if (!internalStorageDirectory.equalsIgnoreCase(storagePathInBackupFile)) {
                internalStorageDirectory = internalStorageDirectory + Constants.SPRITE_FOLDER_ON_STORAGE_NAME;
                restoreBaseDirectory = internalStorageDirectory;
                fileName = internalStorageDirectory + filePathInSpriteFolder;
            }
        }
    }

    /**
     * Lombok's SneakyThrows lets checked exceptions from the body propagate without a throws
     * clause.
     */
    @SneakyThrows
    protected void restoreToPath(String name, int length, long lastModified, IImageReader imageReader)
            throws IOException {
        File file = new File(name);
        logger.fine("Restoring file to " + name);

        // if the file exists already delete it
        if (file.exists() && !file.delete()) {
            // skip past the file data, then report read-only
            try {
                imageReader.skip(length);
            } catch (Exception e) {
                // If the skip itself fails, its error is replaced by the same ReadOnlyException.
                throw new ReadOnlyException("Unable to delete file: " + name);
            }
            throw new ReadOnlyException("Unable to delete file: " + name);
        }

        // make sure we can create the file, then create it, if we can't restore
        // as a read-only restore
        try {
            // Parent directories are made first, since createNewFile fails when they are missing.
            // Each failure skips the data so the reader stays aligned.
            createFilePath(file);
            file.createNewFile();
        } catch (IOException e) {
            // escape the open file, and throw read-only
            imageReader.skip(length);
            throw new ReadOnlyException("Unable to create file for restore: " + name);
        } catch (NoSuchElementException e) {
            // escape the open file, and throw read-only
            imageReader.skip(length);
            throw new ReadOnlyException("Unable to create file for restore: " + name);
        } catch (SecurityException e) {
            // escape the open file, and throw read-only
            imageReader.skip(length);
            throw new ReadOnlyException("Unable to create file for restore: " + name);
        }

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            StreamImageWriter fileWriter = new StreamImageWriter(fos);
            long bytesWritten = ImageCopy.copyBytes(imageReader, fileWriter, length);
            logger.fine("Wrote restore file of " + bytesWritten + " bytes");

            fos.close();
            // The timestamp is set after closing so that the write does not overwrite it.
            file.setLastModified(lastModified);
        } catch (IOException ioe) {
            // Only an IOException caused by FileNotFoundException becomes ReadOnlyException; any
            // other IOException is rethrown unchanged.
            if (ioe.getCause() != null && ioe.getCause() instanceof FileNotFoundException) {
                throw new ReadOnlyException("Unable to restore file, file can not be found: "
                        + name);
            }

            throw ioe;
        } finally {
            if (fos != null) {
                // Covers the paths where copying threw before the close inside the try block.
                fos.close();
            }
        }
    }

    @Override
    public int expectedNumberOfProperties() {
        return 3;
    }

    @Override
    public int getLength() {
        return length;
    }

    private void createFilePath(File file) throws IOException, SecurityException {
        String fullFilePath = file.getCanonicalPath();
        // Splits at the last '/' so that the text before it names the parent directory. Example:
        // "/a/b/c.txt" gives "/a/b".
        int slashPosition = fullFilePath.lastIndexOf('/');
        logger.fine("File path is " + fullFilePath.substring(1, slashPosition));
        File parentDirectory = new File(fullFilePath.substring(0, slashPosition));
        // The result of mkdirs is ignored. A parent that still cannot be created shows up as an
        // IOException from createNewFile.
        parentDirectory.mkdirs();
    }

    public String getFileName() {
        return fileName;
    }
}
