/*
 * Keeps backup image files as ".sbf" files in a folder under a root directory that each subclass
 * supplies through getBasePathName, with "scheduled" and "remote" subfolders beneath it. Listing,
 * validation, deletion, free-space queries and the backup and restore callbacks all work on paths
 * rebuilt from that root on every call. A backup runs through initialiseBackup, which gives a new
 * entry its directory, base name, location id and first file part; it is then written through a
 * rolling-file spanning strategy; backupComplete then stamps the time and records the size summed
 * over all parts. Listing scans only the base and scheduled folders, and keeps unreadable files as
 * corrupted entries instead of dropping them.
 */
package com.belvirix.backup.location.filesystem;

import android.content.Context;
import android.os.StatFs;

import com.belvirix.android.io.IPathServer;
import com.belvirix.backup.engine.IImageReaderBuilder;
import com.belvirix.backup.engine.IImageWriterBuilder;
import com.belvirix.backup.engine.OperationResult;
import com.belvirix.backup.imagefile.ImageFileFormatException;
import com.belvirix.backup.location.IOperationLocation;
import com.belvirix.backup.location.ImageFileInfo;
import com.belvirix.backup.location.OperationLocationException;
import com.belvirix.backup.location.OperationLocationType;
import com.belvirix.backup.location.RollingFileSpanningImageFileStrategy;
import com.belvirix.backup.location.StrategyImageWriterBuilder;
import com.belvirix.backup.location.SubLocation;
import com.belvirix.collections.Lists;
import com.belvirix.io.FilenameUtils;
import com.belvirix.io.rollingfile.RollingFileUtils;
import com.belvirix.util.Predicate;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class OperationLocationFilesystem implements IOperationLocation, SubLocation {
    private static final Logger logger = Logger.getLogger(OperationLocationFilesystem.class.getSimpleName());

	/**
	 * Size of each span part, 1024 * 1024 * 1000 = 1,048,576,000 bytes, read once per instance
	 * when the strategy is built. Because it is static and not final, changing it affects only
	 * locations constructed afterwards.
	 */
	public static long SPAN_SIZE = 1024L * 1024L * 1000L;

    // path structure
    private static final String SCHEDULED_FOLDER = "scheduled";
    private static final String REMOTE_FOLDER = "remote";

    /**
     * One strategy per instance, and every writer builder returned by createImageWriterBuilder
     * shares it.
     */
    private RollingFileSpanningImageFileStrategy imageFileStrategy;

	private final String backupFolderName;
	private boolean readOnly;
    private final OperationLocationType locationType;
    protected IPathServer pathServer;
    protected final Context context;

	public OperationLocationFilesystem(Context context, OperationLocationType locationType, IPathServer pathServer, boolean createDirectories, String backupFolderName, boolean readOnly) {
	    this.context = context;
	    this.locationType = locationType;
	    this.pathServer = pathServer;
	    this.backupFolderName = backupFolderName;
        this.readOnly = readOnly;

        imageFileStrategy = new RollingFileSpanningImageFileStrategy(SPAN_SIZE);

        // getBasePathName runs here, during superclass construction, so subclass implementations
        // may rely only on pathServer and context, which are assigned above, and not on their own
        // fields. The results of mkdirs are ignored, so a failure to create a folder only shows up
        // later, for example through isAvailable or isValidEntry.
        if (createDirectories) {
            if (!getBasePath().exists()) {
                getBasePath().mkdirs();
            }

            // Create scheduled backup directory
            if (!getSchedulePath().exists()) {
                getSchedulePath().mkdirs();
            }

            // Create remote backup directory
            if (!getRemotePath().exists()) {
                getRemotePath().mkdirs();
            }
        }
	}

    /**
     * Nothing is cached: each call asks the subclass for the root again, so the paths follow
     * whatever directory it returns at that moment.
     */
    File getBasePath() {
        return new File(getBasePathName(), backupFolderName);
    }

    File getSchedulePath() {
        return new File(getBasePath(), SCHEDULED_FOLDER);
    }

    File getRemotePath() {
        return new File(getBasePath(), REMOTE_FOLDER);
    }

    /**
     * The remote folder is created by the constructor but is not in this list, so files inside it
     * never appear in listings.
     */
    File[] getSearchPaths() {
        return new File[]{ getBasePath(), getSchedulePath() };
    }

    abstract File getBasePathName();

	@Override
	public boolean isReadOnly() {
		return this.readOnly;
	}

	@Override
	public String getSubLocationName() {
	    return backupFolderName;
	}
	
	/**
	 * Available means StatFs accepted the canonical base path; StatFs rejecting the path surfaces
	 * as IllegalArgumentException. An IllegalStateException from getStatFs is not caught here and
	 * reaches the caller.
	 */
	@Override
	public boolean isAvailable(Context context) {
        boolean available = false;

        try {
            getStatFs(getBasePath());
            available = true;
        }
        catch (IllegalArgumentException exception) {
        }

	    return available;
	}

	@Override
	public long getFreeSpace(Context context) throws OperationLocationException {
	    // Free bytes are the block size times the free block count, for example 4096 * 1000 =
	    // 4,096,000 bytes.
	    StatFs stat = getStatFs(getBasePath());
	    long blockSize = stat.getBlockSize();
	    long freeBlocks = stat.getFreeBlocks();
	    
	    return blockSize * freeBlocks;
	}

    /**
     * Canonicalisation failures are turned into an unchecked IllegalStateException, so callers of
     * this helper never see IOException.
     */
    private StatFs getStatFs(File path) {
        try {
            return new StatFs(path.getCanonicalPath());
        }
        catch (IOException e) {
            throw new IllegalStateException("Invalid filename cannot get canonical path");
        }
    }

	@Override
	public List<ImageFileInfo> getAllEntries() throws OperationLocationException {
		return buildEntries();
	}

	/**
	 * Each call rescans the disk through buildEntries before applying the filter.
	 */
	@Override
	public List<ImageFileInfo> getEntries(Predicate<ImageFileInfo> filter) throws OperationLocationException {
		return Lists.filter(getAllEntries(), filter);
	}	

	@Override
    public OperationLocationType getType() {
		return locationType;
	}

	@Override
	public boolean isConfigurable() {
		return false;
	}

	@Override
    public boolean requiresNetwork() {
        return false;
    }

	/**
	 * A name is accepted only if it contains no path separator and "<name>.tmp" can be created in
	 * the base folder, or already exists there as a regular file. This probes whether the
	 * filesystem accepts the name. The probe file is deleted only when this call created it, so an
	 * existing .tmp file is left alone. The base folder is probed even for scheduled entries.
	 */
	@Override
	public boolean isValidEntry(ImageFileInfo imageFileInfo) {
	    boolean result;
	    
	    if (imageFileInfo.getDisplayName().contains(File.separator)) {
	        result = false;
	    }
	    else {
	        File tempFile = null;
	        boolean created = false;
	        
	        try {
	            tempFile = new File(getBasePath(), imageFileInfo.getDisplayName() + ".tmp");
                created = tempFile.createNewFile();
                result = created || tempFile.isFile();
            }
            catch (Exception exception) {
                result = false;
            }
	        finally {
	            if (created) {
	                tempFile.delete();
	            }
	        }
	    }
	    
	    return result;
	}

    /**
     * The recognizer reads the image file to test the password. Each of the three checked failure
     * kinds is wrapped in OperationLocationException with its own message.
     */
    @Override
    public boolean checkPassword(ImageFileInfo imageFileInfo, byte[] salt, String password) throws OperationLocationException {
        try {
            ImageFileRecognizer recognizer = new ImageFileRecognizer(this.context, imageFileInfo);

            return recognizer.checkPassword(salt, password);
        }
        catch (IOException ioException) {
            throw new OperationLocationException("Filesystem: IO Error", ioException);
        }
        catch (ImageFileFormatException e) {
            throw new OperationLocationException("Filesystem: Image File Error", e);
        }
        catch (GeneralSecurityException e) {
            throw new OperationLocationException("Filesystem: GeneralSecurityException Error", e);
        }
    }

    /**
     * Both registration and credential checks throw unconditionally, matching isConfigurable
     * returning false.
     */
    @Override
    public boolean registerNewUser(Object... params) throws OperationLocationException {
        throw new IllegalStateException("Not implemented, isConfigurable() is false");
    }

    @Override
    public boolean authenticateCredentials(String userName, String password, String questionKey, String answerRaw, String answerKey) {
        throw new IllegalStateException("Not implemented, isConfigurable() is false");
    }

   /**
    * All rolling parts are deleted, found from the first local part's directory, base name and
    * extension; for example "/x/daily.sbf" gives directory "/x", base "daily" and extension "sbf".
    * Any failure, including an empty parts list, is logged rather than thrown.
    */
   @Override
    public void removeEntry(ImageFileInfo imageFileInfo) {
        try {
            String fname = imageFileInfo.getLocalFileParts().get(0).getPath();
            File baseDir = new File(FilenameUtils.getFullPath(fname));
            String baseName = FilenameUtils.getBaseName(fname);
            String extention = FilenameUtils.getExtension(fname);
            RollingFileUtils.delete(baseDir, baseName, extention);
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Error deleting file", ex);
        }
    }

    @Override
    public void removeFailedEntry(ImageFileInfo imageFileInfo) {
        this.removeEntry(imageFileInfo);
    }


    /**
     * The match is a case-sensitive suffix test on ".sbf", so a file named "a.SBF" is not listed.
     */
    public static FilenameFilter getBackupFileFilter() {
        FilenameFilter filter = new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                return name.endsWith(".sbf");
            }
        };
        return filter;
    }

    @Override
    public void beginSession() {
    }

    @Override
    public void endSession() {
    }

    /**
     * An invalid name fails with IllegalArgumentException before anything on the entry changes.
     * Entries that are not new keep the paths they already have.
     */
    @Override
    public void initialiseBackup(ImageFileInfo fileInfo) throws OperationLocationException {
        if (!isValidEntry(fileInfo)) {
            String name = fileInfo.getDisplayName();
            if (name == null) {
                name = "null";
            }
            throw new IllegalArgumentException("Invalid display name '" + name + "'");
        }

        // A new scheduled entry named "daily" gets "<root>/<folder>/scheduled/daily.sbf" as its
        // canonical location id and as its single file part. Encryption with a key is reset to
        // false.
        if (fileInfo.isNew()) {
            File base = null;
            if (fileInfo.isScheduled()) {
                base = getSchedulePath();
            } else {
                base = getBasePath();
            }

            fileInfo.setLocalDir(base);
            fileInfo.setBaseName(fileInfo.getDisplayName());

            File newFile = new File(base, fileInfo.getDisplayName() + ".sbf");
            try {
                fileInfo.setLocationId(newFile.getCanonicalPath());
            }
            catch (IOException exception) {
                throw new IllegalStateException("Cannot build new file path");
            }
            
            // Setting to default values
            fileInfo.setEncryptedWithKey(false);

            fileInfo.setLocalFileParts(Lists.newArrayList(newFile));
        }

        logger.fine("Initialise Backup: " + fileInfo);
    }

    /**
     * Restore setup only checks that the file is a valid image. Recognizer failures are converted
     * into OperationLocationException.
     */
    @Override
    public void initialiseRestore(ImageFileInfo fileInfo) throws OperationLocationException {

        try {
            ImageFileRecognizer recognizer = new ImageFileRecognizer(this.context, fileInfo);
            recognizer.ensureValid();
        }
        catch (IOException ex) {
            throw new OperationLocationException("Filesystem: IO Error", ex);
        } catch (ImageFileFormatException e) {
            throw new OperationLocationException("Filesystem: Image File Error", e);
        }
    }

    @Override
    public void beginBackup(ImageFileInfo fileInfo) {
        logger.fine("Begin Backup: " + fileInfo);
    }

    @Override
    public void beginRestore(ImageFileInfo fileInfo) {

    }

    /**
     * Only a successful backup touches the entry. Its modification time is set to now, and its
     * size becomes the length summed over all rolling parts starting at the first part; if that
     * fails, the size is 0 and the error is logged.
     */
    @Override
    public void backupComplete(ImageFileInfo fileInfo, OperationResult.Status status) {
        if (status == OperationResult.Status.Success) {
            File localFile = fileInfo.getLocalFileParts().get(0);
            localFile.setLastModified(System.currentTimeMillis());

            try {
                fileInfo.setSize(RollingFileUtils.length(localFile));
            }
            catch (IOException ex) {
                fileInfo.setSize(0);
                logger.log(Level.SEVERE, "Rolling file length failed", ex);
            }
        }

        logger.fine("Backup Complete: " + fileInfo);
    }

    @Override
    public void restoreComplete(ImageFileInfo fileInfo, OperationResult.Status status) {

    }

    /**
     * The reader is built to follow spanned parts, and the writer uses the shared spanning
     * strategy.
     */
    @Override
    public IImageReaderBuilder createImageReaderBuilder() {
        return FileImageReaderBuilder.createWithSpanning();
    }

    @Override
    public IImageWriterBuilder createImageWriterBuilder() {
        return new StrategyImageWriterBuilder(imageFileStrategy);
    }

    /**
     * For each ".sbf" file, the display name is the text before the last dot, so "weekly.v2.sbf"
     * gives "weekly.v2". The size is summed over its rolling parts and stays 0 if parts are
     * missing. The scheduled flag is set when the file was found in the scheduled folder. The
     * recognizer then decides validity and the compression and encryption flags.
     */
    private List<ImageFileInfo> buildEntries() throws OperationLocationException {
        List<ImageFileInfo> entries = new ArrayList<>();

        for (File searchPath : getSearchPaths()) {
            File[] files = searchPath.listFiles(getBackupFileFilter());
            // listFiles returns null when the folder is missing or cannot be read, and such a
            // folder is skipped.
            if (files != null) {
                for (File file : files) {
                    // The filter guarantees a ".sbf" suffix, so a dot is always found and extPos
                    // is never -1.
                    int extPos = file.getName().lastIndexOf(".");
                    String displayName = file.getName().substring(0, extPos);
                    long fileSize = 0;
                    String fname = file.getPath();
                    File baseDir = new File(FilenameUtils.getFullPath(fname));
                    String baseName = FilenameUtils.getBaseName(fname);
                    String extension = FilenameUtils.getExtension(fname);
                    try {
                        fileSize = RollingFileUtils.length(baseDir, baseName, extension);
                    } catch (IOException ex) {
                        logger.log(Level.WARNING, "Span file missing parts: ", ex);
                    }


                    ImageFileInfo imageFileInfo = new ImageFileInfo(displayName, file.toString(), file.lastModified(), fileSize,
                            searchPath.equals(getSchedulePath()));
                    imageFileInfo.setBaseName(displayName);
                    imageFileInfo.setLocalFileParts(Lists.newArrayList(file));
                    imageFileInfo.setLocalDir(searchPath);
                    boolean add;
                    try {
                        ImageFileRecognizer recognizer = new ImageFileRecognizer(this.context, imageFileInfo);
                        add = recognizer.isValid();

                        if (add) {
                            imageFileInfo.setCompressed(recognizer.isCompressed());
                            imageFileInfo.setEncryptedWithPassword(recognizer.isEncryptedWithPassword());
                            imageFileInfo.setEncryptedWithKey(recognizer.isEncryptedWithKey());
                        }
                    } catch (IOException e) {
                        logger.log(Level.WARNING, "Error occurred while opening the file", e);
                        add = false;
                    } catch (ImageFileFormatException ex) {
                        logger.log(Level.WARNING, "Error occurred while opening the file - File Format Invalid", ex);
                        add = false;
                    }

                    if (add) {
                        entries.add(imageFileInfo);
                    } else {
                        logger.finest("Invalid file added file Name: " + file.toString());

                        // Unreadable files are still listed but marked corrupted, with size 0 and
                        // scheduled false regardless of folder. No base name or local directory is
                        // set on them.
                        ImageFileInfo invalidFile = new ImageFileInfo(displayName, file.toString(), file.lastModified(), 0,
                                searchPath.equals(getSchedulePath()));

                        invalidFile.setLocalFileParts(Lists.newArrayList(file));

                        invalidFile.setCompressed(true);
                        invalidFile.setEncryptedWithKey(false);
                        invalidFile.setEncryptedWithPassword(false);
                        invalidFile.setIsCached(false);
                        invalidFile.setIsNew(false);
                        invalidFile.setIsRemote(false);
                        invalidFile.setIsUploading(false);
                        invalidFile.setScheduled(false);
                        // Listed as a corrupted entry
                        invalidFile.setCorrupted(true);

                        entries.add(invalidFile);
                    }
                }
            }
        }

        return entries;
    }
}
