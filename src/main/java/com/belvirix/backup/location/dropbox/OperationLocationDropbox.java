/*
 * Connects the backup engine to a Dropbox account. A backup is written into a local cache entry
 * through the spanning strategy and, on success, is queued for upload to either the top-level or
 * the scheduled folder. Listing reads both folders, groups each image's part files into a SpanMap
 * and syncs the result with the cache manager. getClient builds the client lazily from the stored
 * tokens, and endSession drops it, so the next call rebuilds it from whatever tokens are stored
 * then.
 */
package com.belvirix.backup.location.dropbox;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.RESTUtility;
import com.dropbox.client2.android.AndroidAuthSession;
import com.dropbox.client2.exception.DropboxException;
import com.dropbox.client2.exception.DropboxServerException;
import com.dropbox.client2.session.AccessTokenPair;
import com.google.inject.Inject;
import com.belvirix.android.configuration.ConfigSource;
import com.belvirix.android.dropbox.DropboxClient;
import com.belvirix.android.network.NetworkHelper;
import com.belvirix.backup.engine.IImageReaderBuilder;
import com.belvirix.backup.engine.IImageWriterBuilder;
import com.belvirix.backup.engine.OperationResult;
import com.belvirix.backup.engine.config.EngineConfig;
import com.belvirix.backup.location.Constants;
import com.belvirix.backup.location.IOperationLocation;
import com.belvirix.backup.location.ImageFileInfo;
import com.belvirix.backup.location.NotificationStringFactory;
import com.belvirix.backup.location.OperationLocationAuthenticationException;
import com.belvirix.backup.location.OperationLocationException;
import com.belvirix.backup.location.OperationLocationType;
import com.belvirix.backup.location.RollingFileSpanningImageFileStrategy;
import com.belvirix.backup.location.StrategyImageWriterBuilder;
import com.belvirix.cachemanager.CacheEntry;
import com.belvirix.cachemanager.ICacheManager;
import com.belvirix.cachemanager.ICacheManagerFactory;
import com.belvirix.collections.Lists;
import com.belvirix.io.SpanMap;
import com.belvirix.io.rollingfile.RollingFileUtils;
import com.belvirix.util.Predicate;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class OperationLocationDropbox implements IOperationLocation {
	
	private static final String LOCATION_NAME = "dropbox";
	private static final String DROPBOX_TOP_LEVEL = "/Sprite Backup/";
	/**
	 * This folder lies inside the top-level folder, so path checks must test it before the
	 * top-level prefix.
	 */
	private static final String DROPBOX_SCHEDULE_TOP_LEVEL = "/Sprite Backup/Scheduled";
	
	private static final Logger logger = Logger.getLogger(OperationLocationDropbox.class.getName());
	
	/**
	 * One strategy is shared by the cache manager, the writer builder and the size calculation, so
	 * all of them use the same online span size.
	 */
	private RollingFileSpanningImageFileStrategy imageFileStrategy;
	private final DropboxUploadManager uploadManager;
	private final DropboxLocationConfig config;
	private final ICacheManager cacheManager;
	private DropboxClient client;
	private EngineConfig engineConfig;
	
	@Inject
	public OperationLocationDropbox(NotificationStringFactory notificationStringFactory, ICacheManagerFactory cacheManagerFactory, Context context, EngineConfig engineConfig) {
		this.engineConfig = engineConfig;
		this.imageFileStrategy = new RollingFileSpanningImageFileStrategy(Constants.ONLINE_SPAN_SIZE);
		this.cacheManager = cacheManagerFactory.createCacheManager(LOCATION_NAME);
		this.config = new DropboxLocationConfig(context);
		this.uploadManager = new DropboxUploadManager(context, notificationStringFactory.getNotificationDescriptionString());
	}
	
	public boolean isValidEntry(ImageFileInfo imageFileInfo) {
		return true;
	}

	public void removeFailedEntry(ImageFileInfo imageFileInfo)
			throws OperationLocationException {
		this.removeCacheEntry(imageFileInfo);
	}

	public void removeEntry(ImageFileInfo imageFileInfo)
			throws OperationLocationException {
		// The cache entry is removed before the remote delete, so the local copy is already gone
		// if the delete fails. removeFailedEntry does only this first step.
		this.removeCacheEntry(imageFileInfo);
		try {
			this.getClient().delete(imageFileInfo.getLocationId());
		} catch (DropboxException e) {
			throw new OperationLocationException("Dropbox: Dropbox Exception", e);
		}
	}

	private void removeCacheEntry(ImageFileInfo imageFileInfo)
			throws OperationLocationException {
		// Uncached entries are skipped, so removing a remote-only entry touches only Dropbox.
		if (imageFileInfo.isCached()) {
			CacheEntry cacheEntry = imageFileInfo.getCacheData();
			try {
				this.cacheManager.deleteEntry(cacheEntry, this.imageFileStrategy);
			} catch (IOException e) {
				throw new OperationLocationException(e);
			}
		}
	}

	public void initialiseRestore(ImageFileInfo imageFileInfo)
			throws OperationLocationException {
	}

	public void beginRestore(ImageFileInfo imageFileInfo)
			throws OperationLocationException {
	}

	public void restoreComplete(ImageFileInfo entry,
			com.belvirix.backup.engine.OperationResult.Status status)
			throws OperationLocationException {
	}

	public void initialiseBackup(ImageFileInfo imageFileInfo)
			throws OperationLocationException {
		// Runs at most once per entry. An entry that already holds cache data keeps its strategy,
		// base name and directory.
		if (!imageFileInfo.isCached()) {

			imageFileInfo.setImageFileStrategy(this.imageFileStrategy);
			
	        CacheEntry cacheEntry = this.cacheManager.insertEntry(imageFileInfo);
	        // The base name is the cache entry id, so id 42 gives base name 42. Local files are
	        // therefore named after the cache slot, and the upload renames them after the display
	        // name.
	        imageFileInfo.setBaseName(Long.toString(cacheEntry.getId()));
	        imageFileInfo.setCacheData(cacheEntry);
	        imageFileInfo.setLocalDir(cacheEntry.getLocalDir());
		}
	}

	public void beginBackup(ImageFileInfo imageFileInfo)
			throws OperationLocationException {
		
	}

	public void backupComplete(ImageFileInfo imageFileInfo, OperationResult.Status status)
			throws OperationLocationException {
		// Any status other than Success leaves the local files in place and queues no upload.
		if (status == OperationResult.Status.Success) {
			try {
				imageFileInfo.setSize(imageFileStrategy.getSize(imageFileInfo));
				CacheEntry cacheEntry = imageFileInfo.getCacheData();
				if (cacheEntry == null) throw new IllegalStateException("CacheEntry has not been attached to the imageFileInfo");
				// Scheduled backups go to the scheduled folder and all others to the top-level
				// folder. The stored tokens ride along, so the queued upload carries its own
				// credentials.
				Uri uploadUri = this.uploadManager.uploadFile(imageFileInfo, cacheEntry, imageFileInfo.isScheduled() ? DROPBOX_SCHEDULE_TOP_LEVEL : DROPBOX_TOP_LEVEL, config.getAuthTokenKey(), config.getAuthTokenSecret());
				imageFileInfo.setUploadUri(uploadUri);
			} catch (IOException e) {
				throw new OperationLocationException("Dropbox: IO Exception", e);
			}
		}
	}

	public void beginSession() throws OperationLocationException {
		// Missing tokens are rejected before any network call. TextUtils.isEmpty treats null and
		// "" the same way.
		if (TextUtils.isEmpty(this.config.getAuthTokenKey()))
			throw new IllegalStateException("AuthToken key is not defined");
		if (TextUtils.isEmpty(this.config.getAuthTokenSecret()))
			throw new IllegalStateException("AuthToken secret is not defined");
		
		try {
			// checkAuthToken goes through getClient, so a successful check also leaves the client
			// set for the reader builder and listing. Any Dropbox failure, including a failure to
			// create a folder, is reported as an authentication error.
			checkAuthToken();
		} catch (DropboxException e) {
			throw new OperationLocationAuthenticationException("Authentication error", e);
		}
	}

	public boolean authenticateCredentials(String username, String password, String newPassword, String token, String tokenSecret)
			throws OperationLocationException {
		// Completes the Dropbox app authorization on the client's session and ignores every
		// argument. It returns false and stores nothing when the session reports no successful
		// authorization.
		AndroidAuthSession session = client.getSession();
		boolean authenticated = false;
		
		if (session.authenticationSuccessful()) {
			session.finishAuthentication();
			
			AccessTokenPair tokens = session.getAccessTokenPair();
			config.setAccessToken(tokens);
			authenticated = true;
		}
		
		return authenticated;
	}

	public boolean checkPassword(ImageFileInfo imageFileInfo, byte[] salt,
			String password) throws OperationLocationException {
		return false;
	}

	public void endSession() throws OperationLocationException {
		// The next getClient call builds a fresh client from the tokens stored at that time, for
		// example after re-authentication.
		this.client = null;
	}

	public IImageReaderBuilder createImageReaderBuilder() {
		if (this.client == null) throw new IllegalStateException("beginSession() has not been called");
		return new DropboxImageReaderBuilder(this.client);
	}
	
	public IImageWriterBuilder createImageWriterBuilder() {
		return new StrategyImageWriterBuilder(this.imageFileStrategy);
	}
	
	public List<ImageFileInfo> getEntries(Predicate<ImageFileInfo> filter)
			throws OperationLocationException {
		// Filtering runs after the full listing and cache sync, so every call costs the same
		// Dropbox requests as getAllEntries.
		List<ImageFileInfo> entries = this.getAllEntries();
		return Lists.filter(entries, filter);
	}
	
	public List<ImageFileInfo> getAllEntries() throws OperationLocationException {
		try {
			List<ImageFileInfo> entries = buildEntries();
			// The sync sees the complete list from both folders, including entries whose part sets
			// were incomplete.
			this.cacheManager.syncServerEntries(entries, this.imageFileStrategy);
			return entries;
		} catch (DropboxException e) {
			throw new OperationLocationException("Dropbox error", e);
		} catch (IOException e) {
			throw new OperationLocationException("IO Error", e);
		}
	}

	public ConfigSource getConfigSource() {
		return this.config.getConfigSource();
	}

	public OperationLocationType getType() {
		return OperationLocationType.Dropbox;
	}

	public boolean isAvailable(Context context) {
		return NetworkHelper.isNetworkAvailable(context);
	}

	public boolean registerNewUser(Object... parameters)
			throws OperationLocationException {
		throw new UnsupportedOperationException("Dropbox does not support new user");
	}

	public boolean isEnabled() {
		return true;
	}

	public boolean isConfigurable() {
		return true;
	}

	public boolean isConfigured() {
		return this.config.isConfigured();
	}

	public boolean isFull(Context context) {
		return false;
	}

	public boolean requiresNetwork() {
		return true;
	}

	public boolean isReadOnly() {
		return false;
	}

	private void checkAuthToken() throws DropboxException {
		try {
			// Listing the top-level folder both tests the token and checks that the folder exists.
			// 10000 is the file limit passed to the metadata call.
			this.getClient().metadata(DROPBOX_TOP_LEVEL, 10000, null, false, null);
		}
		catch (DropboxServerException e) {
			// A missing top-level folder is taken to mean neither folder exists, so both are
			// created and the second check is skipped. Other server errors are rethrown.
			if (e.error == DropboxServerException._404_NOT_FOUND) {
				this.getClient().createFolder(DROPBOX_TOP_LEVEL);
				this.getClient().createFolder(DROPBOX_SCHEDULE_TOP_LEVEL);
				return;
			}
			else {
				throw new DropboxException(e);
			}
		}
		
		try {
			this.getClient().metadata(DROPBOX_SCHEDULE_TOP_LEVEL, 10000, null, false, null);
		}
		catch (DropboxServerException e) {
			if (e.error == DropboxServerException._404_NOT_FOUND) {
				this.getClient().createFolder(DROPBOX_SCHEDULE_TOP_LEVEL);
				return;
			}
			else {
				throw new DropboxException(e);
			}
		}
	}
	
	private List<ImageFileInfo> buildEntries() throws DropboxException {
		// Tests the field rather than calling getClient, so listing needs an earlier beginSession
		// or getClient call and never creates a client itself.
		if (this.client == null) throw new IllegalStateException("beginSession() has not been called");
		
		DropboxCachedFileSystem cfs = new DropboxCachedFileSystem(DROPBOX_TOP_LEVEL);
		List<ImageFileInfo> entries = new ArrayList<ImageFileInfo>();
		// Every entry goes into the cached listing, part files included, so span lookup can find
		// them. Only non-folder entries ending in the image extension become images.
		List<DropboxAPI.Entry> dropBoxFiles = this.getClient().files(DROPBOX_TOP_LEVEL);
		cfs.addAll(dropBoxFiles);
		for (DropboxAPI.Entry entry : dropBoxFiles) {
			if (!entry.isDir && entry.fileName().endsWith(Constants.FILE_EXTENTION)) {
				entries.add(convert2ImageFileInfo(cfs, entry));
			}
		}
		
		// now for the scheduled entries...
		dropBoxFiles = this.getClient().files(DROPBOX_SCHEDULE_TOP_LEVEL);
		// Clearing first stops top-level parts from being matched to scheduled images that share
		// their name. The cached root stays at the top-level path for both folders.
		cfs.clear();
		cfs.addAll(dropBoxFiles);
		for (DropboxAPI.Entry entry : dropBoxFiles) {
			if (!entry.isDir && entry.fileName().endsWith(Constants.FILE_EXTENTION)) {
				entries.add(convert2ImageFileInfo(cfs, entry));
			}
		}
		
		return entries;
	}

	private ImageFileInfo convert2ImageFileInfo(DropboxCachedFileSystem cfs, DropboxAPI.Entry entry) {
		ImageFileInfo imageFileInfo = ImageFileInfo.createFromId(entry.path);
		imageFileInfo.setScheduled(false);
		String fname = entry.path;
		// The scheduled prefix is tested first because it also starts with the top-level prefix.
		// Its trailing slash is skipped as well, so both kinds of path reduce to a bare file name.
		if (fname.startsWith(DROPBOX_SCHEDULE_TOP_LEVEL)) {
			fname = fname.substring((DROPBOX_SCHEDULE_TOP_LEVEL + "/").length());
			imageFileInfo.setScheduled(true);
		} else if (fname.startsWith(DROPBOX_TOP_LEVEL)) {
			fname = fname.substring(DROPBOX_TOP_LEVEL.length());
		}
		// With the extension removed, fname is the base shared by the image's part files and later
		// becomes the display name.
		if (fname.endsWith(Constants.FILE_EXTENTION)) {
			fname = fname.substring(0, fname.length() - Constants.FILE_EXTENTION.length());
		}
		
		long len = 0;
		boolean include = true;
		try {
			logger.info("Building spanning info for dropbox file: " + imageFileInfo.getLocationId());
			// Part files for fname are looked up in the cached listing, and an IOException here
			// marks the part set as incomplete.
			List<File> files = RollingFileUtils.getFiles(cfs, cfs.getRootDir(), fname, RollingFileSpanningImageFileStrategy.FILE_EXTENSION);
			
			SpanMap spanMap = new SpanMap();
			for (File f : files) {
				DropboxAPI.Entry spanFile = cfs.getDropboxEntry(f);
				// Each part becomes a span named by its full Dropbox path and sized by its byte
				// count, and len sums the same counts. Parts of 100 and 40 bytes give a size of
				// 140.
				spanMap.addSpan(SpanMap.Span.create(spanMap, spanFile.path, null, spanFile.bytes));
				logger.info("Added " + spanFile.path + " to spans list");
				len += cfs.length(f);
			}
			
			logger.info("Found " + spanMap.size() + " spans to " + imageFileInfo.getLocationId());
			imageFileInfo.setLocationExtra(spanMap);
		} catch (IOException e) {
			logger.log(Level.WARNING, "Span file missing parts: ", e);
			include = false;	// parts are missing from the spanning set, so leave the entry details unset
		}

		// When parts are missing, the entry is still returned, but with no display name, size,
		// date or flags, and no SpanMap.
		if (include) {
			imageFileInfo.setDisplayName(fname);
			imageFileInfo.setIsRemote(true);
			imageFileInfo.setIsNew(false);
			imageFileInfo.setCompressed(true);
			imageFileInfo.setEncryptedWithPassword(false);
			// These flags are set by rule, not read from the files. Remote images are treated as
			// compressed and not password-encrypted, with key encryption following the engine
			// setting.
			imageFileInfo.setEncryptedWithKey(engineConfig.useKeyEncryptionOnRemoteBackup());
			imageFileInfo.setModifiedDate(RESTUtility.parseDate(entry.modified).getTime());
			imageFileInfo.setSize(len);
		}
		
		return imageFileInfo;
	}
	
	public DropboxClient getClient() {
		if (this.client == null) {
			this.client = new DropboxClient(DropboxLocationConfig.CONSUMER_KEY, DropboxLocationConfig.CONSUMER_SECRET, this.config.getAuthTokenKey(), this.config.getAuthTokenSecret());
		}
		return this.client;
	}

	public long getFreeSpace(Context context)
			throws OperationLocationException {
		throw new UnsupportedClassVersionError();
	}
}
