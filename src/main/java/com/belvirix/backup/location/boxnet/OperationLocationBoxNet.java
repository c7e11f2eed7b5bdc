/*
 * Stores backups on Box.net. A backup is first written into a local cache directory as rolling
 * part files, then uploaded to one remote folder once the backup succeeds. Listing reads that
 * folder's account tree and turns each file ending in the backup extension into an ImageFileInfo
 * whose span map names its remote parts. The token, folder id and schedule tag id are shared
 * session state. They are set by login or reloaded from config in beginSession, and listing,
 * uploading and deleting all rely on them. checkAuthToken revalidates the stored values and
 * replaces a folder id that no longer exists.
 */
package com.belvirix.backup.location.boxnet;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.google.inject.Inject;
import com.belvirix.android.configuration.ConfigSource;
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
import java.util.logging.Logger;

import net.box.BoxExternalAPI;
import net.box.factories.BoxRequestFactory;
import net.box.functions.AuthUserRequest;
import net.box.functions.AuthUserResponse;
import net.box.functions.CreateFolderRequest;
import net.box.functions.CreateFolderResponse;
import net.box.functions.DeleteRequest;
import net.box.functions.DeleteResponse;
import net.box.functions.ExportTagsRequest;
import net.box.functions.ExportTagsResponse;
import net.box.functions.GetAccountTreeRequest;
import net.box.functions.GetAccountTreeResponse;
import net.box.functions.RegisterNewUserRequest;
import net.box.functions.RegisterNewUserResponse;
import net.box.impl.simple.SimpleBoxImpl;
import net.box.impl.simple.core.BoxHTTPManager;
import net.box.objects.BoxAbstractFile;
import net.box.objects.BoxException;
import net.box.objects.BoxTag;
import net.box.tree.DefaultMutableTreeNode;

/**
 * Acts as both the location and the token source for BoxNetImageReaderBuilder, which receives this
 * instance in createImageReaderBuilder.
 */
public class OperationLocationBoxNet implements IOperationLocation, IAuthTokenProvider {
    
	private static final Logger logger = Logger.getLogger(OperationLocationBoxNet.class.getName());
	
	private static final String LOCATION_NAME = "boxnet";
	/**
	 * Tag name matched exactly, including case, against the account's exported tags to find the id
	 * that marks a backup as scheduled.
	 */
	public static final String SCHEDULE_TAG = "scheduled";
	
	/**
	 * Result codes from checkFolderId that drive the retry loop in checkAuthToken.
	 */
	private static final int RESULT_FOLDER_CHECK_OK = 0;
	private static final int RESULT_FOLDER_CHECK_NOT_LOGGED_IN = 1;
	private static final int RESULT_FOLDER_CHECK_NOT_FOUND = 2;

	private BoxNetLocationConfig config;
	private RollingFileSpanningImageFileStrategy imageFileStrategy;
	private EngineConfig engineConfig;
	/**
	 * Per-location cache of local backup copies: entries are created in initialiseBackup,
	 * reconciled with the server listing in getAllEntries and deleted by the two remove methods.
	 */
	private final ICacheManager cacheManager;
	
	private BoxNetUploadManager uploadManager;
	private BoxExternalAPI boxExternalAPI;
	
	/**
	 * Session values sent with every remote request; scheduleTagId stays null when the account has
	 * no tag named SCHEDULE_TAG.
	 */
	private String authToken;
    private String folderId;
    private String scheduleTagId;
	
	/**
	 * The constructor builds its own config, Box API client and upload manager; only the cache
	 * manager comes from the injected factory, keyed by LOCATION_NAME.
	 */
	@Inject
	public OperationLocationBoxNet(NotificationStringFactory notificationStringFactory, 
			ICacheManagerFactory cacheManagerFactory, Context context, EngineConfig engineConfig){
		this.engineConfig = engineConfig;		
		// Backups are split into rolling part files of ONLINE_SPAN_SIZE (50 MiB) each.
		this.imageFileStrategy = new RollingFileSpanningImageFileStrategy(Constants.ONLINE_SPAN_SIZE);
		
		this.cacheManager = cacheManagerFactory.createCacheManager(LOCATION_NAME);
		
		this.config = new BoxNetLocationConfig(context);
		this.boxExternalAPI = new SimpleBoxImpl();
		
		this.uploadManager = new BoxNetUploadManager(
			    context,				
				notificationStringFactory.getNotificationDescriptionString());
		
		// The session starts empty, so beginSession or a successful login must run before listing,
		// uploading or deleting.
		this.authToken = null;
		this.folderId = null;
	}

	/**
	 * Reads args[0] as the email and args[1] as the password. After a successful registration,
	 * registerUser logs in, so the token, folder id and tag id end up stored exactly as after
	 * authenticateCredentials.
	 */
	public boolean registerNewUser(Object... args) throws OperationLocationException {
		try{
			registerUser((String)args[0], (String)args[1]);
			return true;
		}catch (BoxException e) {
			throw new OperationLocationException(e);
		}
	}
	
	/**
	 * Only login and password are used; host, port and sharedFolder are ignored. Rejected
	 * credentials return false instead of throwing, while other service failures and I/O errors
	 * become OperationLocationException.
	 */
	public boolean authenticateCredentials(String login, String password, String host, String port, String sharedFolder) throws OperationLocationException {
		boolean isLoginSuccessful = false;
		try {
			login(login, password);

			isLoginSuccessful = true;
		} catch (OperationLocationAuthenticationException e) {
			// do nothing
		} catch (BoxException e) {
			throw new OperationLocationException("Box.net: Box Exception", e);
		} catch (IOException e) {
			throw new OperationLocationException("Box.net: IO Exception", e);
		}
		return isLoginSuccessful;
	}
	
	/**
	 * Reloads the stored session values from config, then checkAuthToken verifies them against the
	 * server and may swap in a fresh folder id; a missing or rejected token raises the
	 * authentication exception.
	 */
	public void beginSession() throws OperationLocationException {
		//check access data
		try{
			this.authToken = config.getAuthToken();
			this.folderId = config.getFolderId();
			this.scheduleTagId = config.getScheduleTagId();
			
			checkAuthToken();
		}catch(BoxException e){
			throw new OperationLocationException("Box.net: Box Exception", e);
		}catch(IOException e){
			throw new OperationLocationException("Box.net: IO Exception", e);
		}
	}

	public void endSession() throws OperationLocationException {
		// Nothing to do
	}

	/**
	 * Acts only on an entry not yet cached: the cache manager supplies an id and a local
	 * directory, and the id becomes the part-file base name, so cache entry 42 gives base name
	 * "42". A cached entry is left untouched.
	 */
	public void initialiseBackup(ImageFileInfo imageFileInfo) throws OperationLocationException {
		if(!imageFileInfo.isCached()){
			imageFileInfo.setImageFileStrategy(imageFileStrategy);
					
			// Retrieve local location to backup to and update entry with required properties
			CacheEntry entry = cacheManager.insertEntry(imageFileInfo);
			
			// TODO: Check for collisions with this value in destination location
			imageFileInfo.setBaseName(Long.toString(entry.getId()));
			imageFileInfo.setCacheData(entry);
			
			imageFileInfo.setLocalDir(entry.getLocalDir());
		}
	}
	
	public void beginBackup(ImageFileInfo imageFileInfo) throws OperationLocationException {
		// Nothing to do
	}
	
	/**
	 * Acts only on Success. It measures the size of the local parts through the spanning strategy,
	 * uploads them from the cache entry into folderId with the current token, and records the
	 * returned Uri; other statuses leave cleanup to removeFailedEntry.
	 */
	public void backupComplete(ImageFileInfo imageFileInfo, OperationResult.Status status) throws OperationLocationException {
		try {
			if(status == OperationResult.Status.Success){

				imageFileInfo.setSize(imageFileStrategy.getSize(imageFileInfo));
				
				CacheEntry cacheEntry = imageFileInfo.getCacheData();
				// initialiseBackup attaches this entry, so a null here means that step never ran
				// for this info.
				if(cacheEntry == null)
					throw new IllegalStateException("CacheEntry has not been attached to the imageFileInfo");
			
				Uri uri = uploadManager.uploadFile(
						imageFileInfo, 
						cacheEntry,
						config.getApiKey(),
						authToken, 
						folderId);
				
				//set upload data
				imageFileInfo.setUploadUri(uri);
			}			
		} catch (IOException e) {
			throw new OperationLocationException("Box.net: IO Exception", e);
		}
	}
	
	public void beginRestore(ImageFileInfo entry) throws OperationLocationException {
		// Nothing to do
	}
	
	public void initialiseRestore(ImageFileInfo entry) throws OperationLocationException {
		// Nothing to do
	}
	
	public void restoreComplete(ImageFileInfo entry, OperationResult.Status status) throws OperationLocationException {
		// Nothing to do
	}

	/**
	 * The reader is given this object as its token provider, and getAuthToken throws unless a
	 * session has set a token.
	 */
	public IImageReaderBuilder createImageReaderBuilder() {
		return new BoxNetImageReaderBuilder(
				BoxHTTPManager.getBoxHTTPManager(),
				this);
	}

	/**
	 * Writing uses the same spanning strategy that backupComplete sizes with and the cache manager
	 * deletes with, so the parts on disk match what those steps expect.
	 */
	public IImageWriterBuilder createImageWriterBuilder() {
		return new StrategyImageWriterBuilder(imageFileStrategy);
	}

	public OperationLocationType getType() {
		return OperationLocationType.BoxNet;
	}

	public boolean isReadOnly() {
		return false;
	}

	/**
	 * Lists the server folder, lets the cache manager reconcile local entries against that list,
	 * and returns the server list. An empty folder yields an empty list, and Box or I/O errors are
	 * wrapped.
	 */
	public List<ImageFileInfo> getAllEntries() throws OperationLocationException {
		List<ImageFileInfo> entries;
		try {
			entries = buildEntries();
			
			// sync the local cache with the entries on the server
			cacheManager.syncServerEntries(entries, imageFileStrategy);
		}catch(BoxException e){
			throw new OperationLocationException("Box.net: Box Exception", e);
		}catch(IOException e){
			throw new OperationLocationException("Box.net: IO Exception", e);
		}
		return entries;
	}
	
	/**
	 * The predicate runs after the full listing and cache sync, so every call still queries the
	 * server.
	 */
	public List<ImageFileInfo> getEntries(Predicate<ImageFileInfo> predicate) throws OperationLocationException {
		return Lists.filter(getAllEntries(), predicate);
	}
	
	public ConfigSource getConfigSource() {
		return config.getConfigSource();
	}

	public boolean checkPassword(ImageFileInfo entry, byte[] salt, String password) throws OperationLocationException {
		// Stub - password protected entries are not supported here.
		return false;
	}

	public boolean isEnabled() {
		return true;
	}

	public boolean requiresNetwork() {
		return true;
	}

	public boolean isAvailable(Context context) {
		return NetworkHelper.isNetworkAvailable(context);
	}

	public boolean isFull(Context context) {
		return false; //TODO do we know the upload quota state?
	}

	public boolean isConfigurable() {
		return true;
	}

	public boolean isConfigured() {
		return config.isConfigured();
	}

	public boolean isValidEntry(ImageFileInfo entry) {
		return true;
	}

	/**
	 * Throws on a null or empty token instead of handing out a value the service would reject.
	 */
	public String getAuthToken() {
		if (TextUtils.isEmpty(authToken)) {
			throw new IllegalStateException("authToken is not set");
		}
		return authToken;
	}

	public long getFreeSpace(Context context) throws OperationLocationException {
		throw new UnsupportedOperationException();
	}

	/**
	 * Removes only the local cached copy and its parts; the server is not contacted.
	 */
	public void removeFailedEntry(ImageFileInfo imageFileInfo) throws OperationLocationException {
		if(imageFileInfo.isCached()){
			CacheEntry cacheEntry = imageFileInfo.getCacheData();
			try {
				cacheManager.deleteEntry(cacheEntry, imageFileStrategy);
			} catch (IOException e) {
				throw new OperationLocationException(e);
			}
		}
	}

	/**
	 * The local copy is deleted before the remote one, so if deleteFile then throws, for example
	 * because the entry is not marked remote, the cached copy is already gone.
	 */
	public void removeEntry(ImageFileInfo imageFileInfo) throws OperationLocationException {
		if(imageFileInfo.isCached()){
			CacheEntry cacheEntry = imageFileInfo.getCacheData();
			try {
				cacheManager.deleteEntry(cacheEntry, imageFileStrategy);
			} catch (IOException e) {
				throw new OperationLocationException(e);
			}
		}
		
		try{
			deleteFile(imageFileInfo);
		}catch(BoxException e){
			throw new OperationLocationException("Box.net: Box Exception", e);
		}catch(IOException e){
			throw new OperationLocationException("Box.net: IO Exception", e);
		}			
	}
	
	/**
	 * Needs a token from login or beginSession. It fetches folderId's tree with the nozip option,
	 * accepts only the status listing_ok, and converts each matching top-level child into an
	 * entry.
	 */
	private List<ImageFileInfo> buildEntries() throws OperationLocationException, IOException, BoxException {
		if (this.authToken == null) {
		    throw new IllegalStateException("Must login to acquire auth token first");
		}
		
		List<ImageFileInfo> entries = new ArrayList<ImageFileInfo>();
		
		// list the Sprite Backup folder
        String[] fparams = new String[]{"nozip"};
        GetAccountTreeRequest getAccountTreeRequest = BoxRequestFactory.createGetAccountTreeRequest(
        	config.getApiKey(), authToken, folderId, fparams);
        GetAccountTreeResponse getAccountTreeResponse = boxExternalAPI.getAccountTree(getAccountTreeRequest);
        
        logger.fine("getAccountTreeResponse: " + getAccountTreeResponse.getStatus());
        
        if(!"listing_ok".equals(getAccountTreeResponse.getStatus())){
        	logger.severe("get_account_tree failed: " + getAccountTreeResponse.getStatus());
            throw new OperationLocationException("Box.net: Failed get_account_tree");
        }

        DefaultMutableTreeNode rootTree = getAccountTreeResponse.getTree();
        
        // An empty folder skips building the cached file system and returns the empty list.
        if(rootTree.getChildCount() > 0) {
        	
        	//create cached rolling file system
            BoxNetCachedFileSystem boxFileSystem = new BoxNetCachedFileSystem(folderId);
            // Every child is loaded, not only the ones matched below, so the part lookup in
            // convert2ImageFileInfo sees the whole folder.
            boxFileSystem.addAll(rootTree);
        	
            for (int i = 0; i < rootTree.getChildCount(); i++) {
            	DefaultMutableTreeNode treeNode =
            		(DefaultMutableTreeNode)rootTree.getChildAt(i);
        		BoxAbstractFile treeFile = (BoxAbstractFile)treeNode.getUserObject();
        		
            	// Only names ending in the backup extension start an entry; the other children are
            	// reached only as parts found by the rolling-file lookup.
            	if(treeFile.getName().endsWith(Constants.FILE_EXTENTION)){
               		ImageFileInfo entry = convert2ImageFileInfo(boxFileSystem, treeFile);
               		entries.add(entry);
            	}
            }
        }
        
        return entries;
	}
	
	/**
	 * Builds the entry from the Box file id, then derives its display name, span map, size, flags,
	 * date and scheduled state.
	 */
	private ImageFileInfo convert2ImageFileInfo(BoxNetCachedFileSystem boxFileSystem, BoxAbstractFile treeFile)
		throws IOException, BoxException, OperationLocationException {
		
		ImageFileInfo info = ImageFileInfo.createFromId(treeFile.getId());

		boolean isScheduled = false;
		// First scheduled check: the entry counts as scheduled when any of its tags carries the
		// known schedule tag id. With no id or no tags, it stays unscheduled here.
		if(!TextUtils.isEmpty(this.scheduleTagId) && treeFile.getTags() != null){
			for(BoxTag boxTag : treeFile.getTags()){
				if(boxTag.getId().equals(this.scheduleTagId))
					isScheduled = true;
			}
		}
		info.setScheduled(isScheduled);		
		
		// Calculate display name
		String displayName = treeFile.getName();
		// buildEntries passes only matching names, so from there this branch always runs. A name
		// made of "42" plus the extension yields display name "42", and the entry is marked
		// remote.
		if (displayName.endsWith(Constants.FILE_EXTENTION)) {
			int chompChars = Constants.FILE_EXTENTION.length();
			displayName = displayName.substring(0, displayName.length() - chompChars);
			info.setDisplayName(displayName);
			
			info.setIsRemote(true);

		}
		
		logger.info("Building spanning info for box.net file: " + info.getDisplayName());
	
		// The rolling-file lookup finds the parts by display name inside the cached folder; their
		// lengths are summed into the entry size.
		long uncompressedSize = 0;
		// The extension without its dot is what the rolling file lookup expects.
		List<File> imageFileParts =
			RollingFileUtils.getFiles(
					boxFileSystem, 
					boxFileSystem.getRootDir(), 
					displayName, 
					Constants.FILE_EXTENTION.substring(1));

		// Get the spanmap
		SpanMap map = new SpanMap();
		// Each part adds one span holding its Box file id and Box size, in the order getFiles
		// returns the parts. Three parts therefore give map.size() of 3 and a size equal to the
		// sum of their three lengths.
		for (File part : imageFileParts) {
			BoxAbstractFile boxFile = boxFileSystem.getBoxNetFile(part);
			map.addSpan(SpanMap.Span.create(map, boxFile.getId(), null, boxFile.getSize()));
			logger.info("Added " + boxFile.getId() + " to spans list");
			uncompressedSize += boxFileSystem.length(part);
		}

		logger.info("Found " + map.size() + " spans to " + info.getLocationId());
		info.setLocationExtra(map);

		info.setSize(uncompressedSize);		
		info.setIsNew(false);
		info.setCompressed(true);
		info.setEncryptedWithPassword(false);
		// Remote entries are always marked compressed and never password-encrypted, and key
		// encryption follows the engine's remote-backup setting.
		info.setEncryptedWithKey(this.engineConfig.useKeyEncryptionOnRemoteBackup());
    	// The creation time is treated as seconds and scaled to milliseconds, so 1300000000
    	// becomes 1300000000000.
    	info.setModifiedDate(treeFile.getCreated()*1000L);
    	
        // Second tag pass: when no tag id is known yet, it is fetched from the service and kept in
        // the field for later entries. If the account has no such tag, the field stays null and
        // the next tagged file queries again.
        if(treeFile.getTags() != null){
        	
        	if(TextUtils.isEmpty(scheduleTagId))
        		this.scheduleTagId = getScheduleTagId();
        	
        	for(BoxTag boxTag : treeFile.getTags()){
        		if(!TextUtils.isEmpty(scheduleTagId)){
        			if(boxTag.getId().equals(this.scheduleTagId))
        				info.setScheduled(true);
        		}
        	}
        }

		return info;
	}

	/**
	 * Exports every account tag and returns the id of the first one named SCHEDULE_TAG, or null if
	 * none matches. Any status other than export_tags_ok throws.
	 */
	private String getScheduleTagId() throws IOException, BoxException, OperationLocationException {
		String tagId = null;
		
		ExportTagsRequest exportTagsRequest =
			BoxRequestFactory.createExportTagsRequest(config.getApiKey(), authToken);
		ExportTagsResponse exportTagsResponse = boxExternalAPI.exportTags(exportTagsRequest);
        
		logger.fine("exportTagsResponse: " + exportTagsResponse.getStatus());
		
        if(!"export_tags_ok".equals(exportTagsResponse.getStatus())){
        	logger.severe("export_tags failed: " + exportTagsResponse.getStatus());
            throw new OperationLocationException("Box.net: Failed export_tags");
        }

        for(BoxTag tag : exportTagsResponse.getTagList()){
        	logger.fine("tag id: " + tag.getId());
        	logger.fine("tag name: " + tag.getName());
        	
        	if(tag.getName().equals(SCHEDULE_TAG)){
        		tagId = tag.getId();
        		break;
        	}
        }
        
		return tagId;
	}
	
	/**
	 * Searches the root folder, id "0", for a folder whose name matches ONLINE_FOLDER_NAME
	 * ignoring case, and creates it under the root if none exists. It returns the matched or new
	 * folder id, and any status other than listing_ok or create_ok throws.
	 */
	private String getSpriteBackupOnlineFolderId() throws IOException, BoxException, OperationLocationException {
		String createdFolderId = null;
		
		//try to list all folders in root dir
		String[] fparams = new String[]{"nozip"};
        GetAccountTreeRequest getAccountTreeRequest = BoxRequestFactory.createGetAccountTreeRequest(
            	config.getApiKey(), authToken, "0", fparams);
        GetAccountTreeResponse getAccountTreeResponse = boxExternalAPI.getAccountTree(getAccountTreeRequest);
        
        logger.fine("getAccountTreeResponse: " + getAccountTreeResponse.getStatus());
        
        if(!"listing_ok".equals(getAccountTreeResponse.getStatus())){
        	logger.severe("get_account_tree failed: " + getAccountTreeResponse.getStatus());
            throw new OperationLocationException("Box.net: Failed get_account_tree");
        }

        DefaultMutableTreeNode rootTree = getAccountTreeResponse.getTree();
        
        if(rootTree.getChildCount() > 0){
        	
        	for(int i=0; i<rootTree.getChildCount(); ++i){
        		DefaultMutableTreeNode treeNode =
        				(DefaultMutableTreeNode)rootTree.getChildAt(i);
        		BoxAbstractFile treeFile = (BoxAbstractFile)treeNode.getUserObject();
        		
        		String filename = treeFile.getName();
        		String folderId = treeFile.getId();
        		
        		logger.fine("filename: " + filename);
        		logger.fine("folderId: " + folderId);
        		
        		if(treeFile.isFolder() && filename.equalsIgnoreCase(Constants.ONLINE_FOLDER_NAME)){
                    createdFolderId = folderId;
                    break;        			
        		}
        	}	         	
        }
        
        // Reached when the root is empty or no child folder has the name.
        if(createdFolderId == null){
	        // create folder
        	CreateFolderRequest createFolderRequest = BoxRequestFactory.createCreateFolderRequest(
                	config.getApiKey(), authToken, "0", Constants.ONLINE_FOLDER_NAME, true);
        	CreateFolderResponse createFolderResponse = boxExternalAPI.createFolder(createFolderRequest);
	        
            logger.fine("createFolderResponse: " + createFolderResponse.getStatus());
            
            if(!"create_ok".equals(createFolderResponse.getStatus())){
            	logger.severe("create_folder failed: " + createFolderResponse.getStatus());
                throw new OperationLocationException("Box.net: Failed create_folder");
            }
            
            createdFolderId = createFolderResponse.getFolder().getFolderId();
            logger.fine("createdFolderId: " + createdFolderId);
        }	                	
       
        return createdFolderId;
	}
	
	/**
	 * Fails at once when either value is empty. Otherwise it repeats checkFolderId until the
	 * result is OK: not-logged-in throws, and not-found looks up or creates the folder, saves its
	 * id to config and checks again.
	 */
	private void checkAuthToken() throws BoxException, OperationLocationException, IOException {

        if(TextUtils.isEmpty(this.authToken) || TextUtils.isEmpty(this.folderId)){
			throw new OperationLocationAuthenticationException("No valid authToken or folderId");
        }
        else{
    		int result = checkFolderId(authToken, folderId);
    		while(result != RESULT_FOLDER_CHECK_OK){
    			if(result == RESULT_FOLDER_CHECK_NOT_LOGGED_IN)
    				throw new OperationLocationAuthenticationException("No valid authToken");
    			else if(result == RESULT_FOLDER_CHECK_NOT_FOUND){
    				
    				this.folderId = getSpriteBackupOnlineFolderId();
    				config.setFolderId(folderId);
    			}

    			//check again
        		result = checkFolderId(authToken, folderId);
    		}
       }
	}

	/**
	 * One get_account_tree call on folderId tests the token and the folder together. listing_ok
	 * maps to OK, not_logged_in and e_folder_id map to their codes, and any other status throws.
	 */
	private int checkFolderId(String authToken, String folderId) throws IOException, BoxException, OperationLocationException{
		int result = RESULT_FOLDER_CHECK_OK;
		
		String[] fparams = new String[]{"nozip"};
		// the get_account_tree request checks both the authToken and the folderId
        GetAccountTreeRequest getAccountTreeRequest = BoxRequestFactory.createGetAccountTreeRequest(
            	config.getApiKey(), authToken, folderId, fparams);
        GetAccountTreeResponse getAccountTreeResponse = boxExternalAPI.getAccountTree(getAccountTreeRequest);
        
        logger.fine("getAccountTreeResponse: " + getAccountTreeResponse.getStatus());
        
        if("listing_ok".equals(getAccountTreeResponse.getStatus())){
        	logger.finest("authToken is valid");
        }else if("not_logged_in".equals(getAccountTreeResponse.getStatus())){
        	logger.finest("authToken is invalid not logged in");
        	result = RESULT_FOLDER_CHECK_NOT_LOGGED_IN;
        }else if("e_folder_id".equals(getAccountTreeResponse.getStatus())){
        	logger.finest("folderId is invalid");
        	result = RESULT_FOLDER_CHECK_NOT_FOUND;
        }else{
        	logger.severe("get_account_tree failed: " + getAccountTreeResponse.getStatus());
            throw new OperationLocationException("Box.net: Failed get_account_tree");
        }
        
        return result;
	}
	
	/**
	 * On successful_register it logs in with the same credentials. The two known failure statuses
	 * and any other status each become a BoxException with its own message, and I/O or location
	 * errors from the request or the login are wrapped in BoxException.
	 */
	private void registerUser(String email, String password) throws BoxException {

		try{
			//create new user
			RegisterNewUserRequest registerNewUserRequest =
				BoxRequestFactory.createRegisterNewUserRequest(config.getApiKey(), 
					email, 
					password);
			
			RegisterNewUserResponse registerNewUserResponse = 
					boxExternalAPI.registerNewUser(registerNewUserRequest);
			
			logger.fine("registerNewUserResponse: " + registerNewUserResponse.getStatus());
			
			if(registerNewUserResponse.getStatus().equals("successful_register")){
				//user created, get auth token
				this.login(email, password);	
			} else {
				//error registering a new user
				logger.severe("Error registering new user: " + registerNewUserResponse.getStatus());
				if(registerNewUserResponse.getStatus().equals("email_already_registered")){
					throw new BoxException("Email already registered");			
				}else if(registerNewUserResponse.getStatus().equals("email_invalid")){
					throw new BoxException("Invalid email");
				}else{
					throw new BoxException("Unknown error registering a new user");
				}
			}
		}catch(IOException e){
			throw new BoxException(e);
		}catch(OperationLocationException e){
			throw new BoxException(e);
		}
	}

	/**
	 * The token must be set first because the folder lookup and tag export both send it. Each
	 * value is saved to config as soon as it is obtained, so a later beginSession can reload it. A
	 * status starting with invalid_login means bad credentials; any other status besides "logged"
	 * is a general failure.
	 */
	private void login(String email, String password) 
		throws BoxException, OperationLocationException, IOException {
		//acquire authorization token
		AuthUserRequest authUserRequest = BoxRequestFactory.createAuthUserRequest(
            	config.getApiKey(), email, password);
        AuthUserResponse authUserResponse = boxExternalAPI.authUser(authUserRequest);
        
        logger.fine("authUser: " + authUserResponse.getStatus());

        if(!"logged".equals(authUserResponse.getStatus())){	
            if(authUserResponse.getStatus().startsWith("invalid_login")){
                throw new OperationLocationAuthenticationException("Invalid login");
            }else{
            	logger.severe("authUser failed: " + authUserResponse.getStatus());
                throw new OperationLocationException("Box.net: Failed authUser");
            }
        }

        this.authToken = authUserResponse.getAuthToken();
        config.setAuthToken(authToken);
                
		// acquire Sprite Backup folder id
		this.folderId = getSpriteBackupOnlineFolderId();
		config.setFolderId(folderId);
		
		// acquire schedule tag id
		this.scheduleTagId = getScheduleTagId();
		config.setScheduleTagId(scheduleTagId);
	}

	/**
	 * Sends one delete of type "file" for the entry's location id; s_delete_node is the only
	 * status treated as success.
	 */
	private void deleteFile(ImageFileInfo imageFileInfo) 
		throws OperationLocationException, IOException, BoxException {
		
		// The remote flag is set when convert2ImageFileInfo builds an entry from a server listing.
		if(!imageFileInfo.isRemote()){
    		throw new IllegalStateException("Cannot delete file, not on server yet");
    	}
		
        DeleteRequest deleteRequest = BoxRequestFactory.createDeleteRequest(
        	config.getApiKey(), authToken, "file", imageFileInfo.getLocationId());
	    DeleteResponse deleteResponse = boxExternalAPI.delete(deleteRequest);
	    
	    logger.fine("delete: " + deleteResponse.getStatus());
	    
	    if(!"s_delete_node".equals(deleteResponse.getStatus())){
	    	logger.severe("delete failed: " + deleteResponse.getStatus());
	        throw new OperationLocationException("Box.net: Failed delete");
	    }
	}
	
}
