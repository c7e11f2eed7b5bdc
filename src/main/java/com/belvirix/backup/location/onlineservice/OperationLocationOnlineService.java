/*
 * Provides the base for a backup location reached through an online service that is accessed only
 * through content provider URIs built from the location name. A backup runs initialiseBackup, then
 * beginBackup, then backupComplete: these attach a cache entry, clear old local parts and cached
 * data, then measure the image and hand it to the subclass's uploadFile. Listing queries the
 * provider's files URI, collates each row into ImageFileInfo objects through the shared strategy,
 * and syncs the result with the cache manager. The enabled, available and configured flags are
 * integer columns of the provider's location row. One strategy instance is shared by the reader
 * and writer builders, collation, size measurement and cache sync, so all of them use the same
 * span size.
 */
package com.belvirix.backup.location.onlineservice;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.google.inject.Inject;
import com.belvirix.android.configuration.ConfigSource;
import com.belvirix.android.content.CursorUtils;
import com.belvirix.android.network.NetworkHelper;
import com.belvirix.android.online.OnlineContract;
import com.belvirix.backup.location.Constants;
import com.belvirix.backup.engine.IImageReaderBuilder;
import com.belvirix.backup.engine.IImageWriterBuilder;
import com.belvirix.backup.engine.OperationResult;
import com.belvirix.backup.engine.config.EngineConfig;
import com.belvirix.backup.location.IOperationLocation;
import com.belvirix.backup.location.ImageFileInfo;
import com.belvirix.backup.location.LocationConfigBase;
import com.belvirix.backup.location.OperationLocationConnectionException;
import com.belvirix.backup.location.OperationLocationException;
import com.belvirix.backup.location.OperationLocationType;
import com.belvirix.backup.location.StrategyImageReaderBuilder;
import com.belvirix.backup.location.StrategyImageWriterBuilder;
import com.belvirix.cachemanager.CacheEntry;
import com.belvirix.cachemanager.ICacheManager;
import com.belvirix.cachemanager.ICacheManagerFactory;
import com.belvirix.collections.Lists;
import com.belvirix.io.SpanMap;
import com.belvirix.util.Predicate;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A base implementation for an online service location.
 */
public abstract class OperationLocationOnlineService implements IOperationLocation, UriBuilder {
	
	private static final Logger logger = Logger.getLogger(OperationLocationOnlineService.class.getName());
	
    /**
     * Created once per location name; insertEntry, syncServerEntries and deleteEntry all go
     * through it, so cache data is kept per location.
     */
    private final ICacheManager cacheManager;
    /**
     * Built with Constants.ONLINE_SPAN_SIZE; every read, write, collation and size calculation for
     * this location goes through this one instance.
     */
    private final OnlineServiceFileImageFileStrategy imageFileStrategy;
    
    private OperationLocationType locationType;
    private String locationName;
    private EngineConfig engineConfig;
    
    /**
     * Only half of isConfigured: the provider's "configured" flag must also be non-zero.
     */
    protected LocationConfigBase config;
    protected final Context context;

    @Inject
    public OperationLocationOnlineService(Context context, OperationLocationType locationType, String locationName, LocationConfigBase config, ICacheManagerFactory cacheManagerFactory, EngineConfig engineConfig) {

        this.locationType = locationType;
        this.locationName = locationName;
        this.config = config;
        this.engineConfig = engineConfig;

        // Uses the constructor's context argument, because the field is assigned only on the next
        // line.
        imageFileStrategy = new OnlineServiceFileImageFileStrategy(Constants.ONLINE_SPAN_SIZE, context.getContentResolver());
        this.context = context;
        cacheManager = cacheManagerFactory.createCacheManager(locationName);
      
    }

    /**
     * Always throws, so callers must not use this location to register users.
     */
    @Override
	public boolean registerNewUser(Object... params) throws OperationLocationException {
        throw new UnsupportedOperationException("Not supported");
    }

    /**
     * Sends only the arguments that are neither null nor empty, so blank fields are left out of
     * the update. For example, passing only an account name and token sends two columns. The
     * update is asynchronous, so true is returned before the provider has applied it, and a failed
     * update is not reported to the caller.
     */
    @Override
    public boolean authenticateCredentials(final String accountName, final String accountType, final String authToken, final String authSecret, final String password) throws OperationLocationException {

        ContentValues values = new ContentValues();
        
        if( !TextUtils.isEmpty(accountName) )
            values.put("account_name", accountName);
        if( !TextUtils.isEmpty(accountType) )       
            values.put("account_type", accountType);       
        if( !TextUtils.isEmpty(authToken) )
            values.put("auth_token", authToken);
        if( !TextUtils.isEmpty(authSecret) )
            values.put("auth_secret", authSecret);
        if( !TextUtils.isEmpty(password) )
            values.put("password", password);

        final Uri uri = OnlineContract.Account.buildAccountUri(locationName);
        
        logger.info("Updating account info on uri " + uri);

        // Update the account information on a background thread
        new AsyncQueryHandler(context.getContentResolver()) {

            // The result count is only logged, and only the account name and type are written to
            // it. The token and cookie passed to startUpdate (-1 and null) are not read here.
            @Override
            protected void onUpdateComplete(int token, Object cookie, int result) {
                logger.info("Updated " + uri + " to accountName=" + accountName + ", accountType=" + accountType);
            }
        }.startUpdate(-1, null, uri, values, null, null);        

        return true;
    }
    
    /**
     * Sends a synchronous update with no values to the account's refresh URI. It blocks until the
     * provider returns, and the row count it returns is ignored.
     */
    @Override
    public void beginSession() throws OperationLocationException {
    	ContentValues values = new ContentValues();
    	Uri uri = OnlineContract.Account.buildRefreshAccountUri(locationName); 
        context.getContentResolver().update(uri, values, null, null);    	
    }
    
    
    /**
     * Nothing to release: no session state is kept.
     */
    @Override
    public void endSession() throws OperationLocationException {    	    	
    }
    
    
    /**
     * Acts only when no cache entry is attached, so calling it again for a cached image changes
     * nothing. The new entry's numeric id becomes the base name (id 42 gives "42"), and the
     * entry's local directory becomes the image's local directory.
     */
    @Override
    public void initialiseBackup(ImageFileInfo imageFileInfo) throws OperationLocationException {        

        // Create the cache data 
        if (!imageFileInfo.isCached()) {

            // Set the strategy
            imageFileInfo.setImageFileStrategy( imageFileStrategy );                     
            
            // Insert cache entry
            CacheEntry cacheEntry = cacheManager.insertEntry(imageFileInfo);

            // Set basename to be the local id
            imageFileInfo.setBaseName( Long.toString( cacheEntry.getId() ) );
            // Set cache data
            imageFileInfo.setCacheData( cacheEntry );
            // Set the local directory
            imageFileInfo.setLocalDir( cacheEntry.getLocalDir() );
        }
    }
    
    @Override
    public void initialiseRestore(ImageFileInfo imageFileInfo) throws OperationLocationException {    	
    }
        
    /**
     * The order matters: old local part files are dropped first, then the cached data is deleted,
     * then locationExtra is cleared. Clearing it stops a part set left from an earlier listing
     * being taken for the new backup. The CacheEntry reference itself stays attached, and
     * backupComplete needs it.
     */
    @Override
    public void beginBackup(ImageFileInfo imageFileInfo) throws OperationLocationException {
                
        // Initialise
        // 1. Clear down any existing local file parts
        imageFileInfo.clearLocalFileParts();
        
        // 2. If cache data exists then delete it
        if( imageFileInfo.isCached() ) {
        	try {
				// A failed delete is logged and the backup goes on, so stale cache files can
				// remain.
				imageFileInfo.getCacheData().delete();
			} catch (IOException e) {
				logger.log(Level.SEVERE, "Failed to delete cache version", e);
			}
        }

        // 3. Reset the locationExtra object
        imageFileInfo.setLocationExtra( null );
    }

    /**
     * Only logs; all restore work is done by the readers from createImageReaderBuilder.
     */
    @Override
    public void beginRestore(ImageFileInfo imageFileInfo) throws OperationLocationException {

        // Initialise
    	logger.fine("Begin Restore:");
    	logImageFileInfo( imageFileInfo );
    }

    /**
     * Only a Success status sets the size and uploads; any other status skips straight to logging.
     * The size is set before uploadFile is called, so the subclass can read it. If
     * initialiseBackup never attached a cache entry, this throws IllegalStateException. An
     * IOException from the upload is wrapped in OperationLocationException, and the upload URI is
     * then left unset.
     */
    @Override
    public void backupComplete(ImageFileInfo imageFileInfo, OperationResult.Status status) throws OperationLocationException {

    	if( status == OperationResult.Status.Success ) {    		
	    	// 1. Get the size
	    	imageFileInfo.setSize( imageFileStrategy.getSize(imageFileInfo) );
	    	    	
	    	// 2. Finish off cache data
            CacheEntry cacheEntry = imageFileInfo.getCacheData();
            if (cacheEntry == null) {
                throw new IllegalStateException("CacheEntry has not been attached to the imageFileInfo");
            }                    	

            // 3. Upload
            Uri uri;
			try {
				uri = uploadFile( imageFileInfo, cacheEntry );
			} catch (IOException e) {
				throw new OperationLocationException("Failed to upload file", e);
			}
					
			// 4. Upload complete - set the result uri
			imageFileInfo.setUploadUri( uri );
    	}
    	
		// Logged for every status, so failed backups are also traced at fine level.
		logger.fine("Backup Complete:");
		logImageFileInfo( imageFileInfo );
    }

    /**
     * Sub-classes need to implement the upload of the image file to the cloud service
     * @param imageFileInfo
     * @param cacheEntry
     * @return the uri of the uploaded file
     * @throws IOException 
     */
    protected abstract Uri uploadFile(ImageFileInfo imageFileInfo, CacheEntry cacheEntry) throws IOException;
    
    
    /**
     * Nothing happens on restore completion.
     */
    @Override
    public void restoreComplete(ImageFileInfo entry, OperationResult.Status status) throws OperationLocationException {

    }
 
    /**
     * Readers share the location's strategy, so they split parts by the same span size the writers
     * used.
     */
    @Override
    public IImageReaderBuilder createImageReaderBuilder() {
        return new StrategyImageReaderBuilder(imageFileStrategy);
    }

    @Override
    public IImageWriterBuilder createImageWriterBuilder() {
        return new StrategyImageWriterBuilder(imageFileStrategy);
    }

    /**
     * A null flag, meaning the provider returned no cursor, counts as disabled.
     */
    @Override
    public boolean isEnabled() {
    	return Boolean.TRUE.equals( getBooleanProviderFlag( context.getContentResolver(), "enabled" ) );
    }
    
    /**
     * The network check runs first, so the provider is not queried while offline. It uses the
     * context argument rather than the field. A null flag counts as unavailable.
     */
    @Override
    public boolean isAvailable(Context context) {
    	if( NetworkHelper.isNetworkAvailable(context) ) {
			Boolean avail = getBooleanProviderFlag( context.getContentResolver(), "available" );
			return( avail != null &&  avail == true );
    	}
    	
    	return false;
    }
    
    /*
     * We are never full when talking to an online service
     */
    @Override
    public boolean isFull(Context context) {
    	// Always false, so no free-space check is made before writing here.
    	return false;
    }

    @Override
    public boolean isConfigurable() {
        return true;
    }

    /**
     * Short-circuits: the provider is queried only when the local config reports itself
     * configured.
     */
    @Override
    public boolean isConfigured() {
        return config.isConfigured() && Boolean.TRUE.equals( getBooleanProviderFlag( context.getContentResolver(), "configured" ) );
    }

    @Override
    public boolean requiresNetwork() {
        return true;
    }

    @Override
    public ConfigSource getConfigSource() {
		return config.getConfigSource();
	}
    
    @Override
    public OperationLocationType getType() {
        return locationType;
    }

    @Override
    public boolean isReadOnly() {
        return false;
    }
    
    /**
     * Each call queries the provider again and then reconciles the cache with the returned list.
     * An IOException from either step is wrapped. An OperationLocationException from buildEntries,
     * such as a connection failure, passes through unchanged.
     */
    @Override
    public List<ImageFileInfo> getAllEntries() throws OperationLocationException {  
        
        List<ImageFileInfo> imageFileInfos = null;
		try {
			// get entries from online source
			imageFileInfos = buildEntries();
			
	        // Now update the cache with the details
			cacheManager.syncServerEntries(imageFileInfos, imageFileStrategy);
		} catch (IOException e) {
			throw new OperationLocationException("IO Error", e);
		}	            
		
        logger.finest("After cache sync:");
        for( ImageFileInfo info : imageFileInfos ) {
            logger.finest( info.toString() );
        }
		
        return imageFileInfos;
    }
    

    /**
     * Builds the full list through getAllEntries, so filtering still costs a full provider query
     * and cache sync.
     */
    @Override
    public List<ImageFileInfo> getEntries(Predicate<ImageFileInfo> filter) throws OperationLocationException {
        return Lists.filter( getAllEntries(), filter );
    }
  
    @Override
    public boolean isValidEntry(ImageFileInfo imageFileInfo) {
    	// Assume all files stored in this location are alright
        return true;
    }    
    
    /**
     * Always false, whatever the salt or password.
     */
    @Override
    public boolean checkPassword(ImageFileInfo imageFileInfo, byte[] salt, String password) throws OperationLocationException {
        return false;
    }    

    /**
     * The cache entry is removed first; then each remote piece is deleted in turn: header,
     * compressed spans, uncompressed spans, index. locationExtra must hold an
     * OnlineServicePartSet, as set by collation, and each span tag must be a Uri. Provider delete
     * counts are not checked.
     */
    @Override
    public void removeEntry(ImageFileInfo imageFileInfo) throws OperationLocationException {    	
        // Remove cache entry
        removeCacheEntry(imageFileInfo);
                
        final OnlineServiceFileImageFileStrategy.OnlineServicePartSet partSet = (OnlineServiceFileImageFileStrategy.OnlineServicePartSet)imageFileInfo.getLocationExtra();
        
        // Each URI is checked separately, so a part set with only some pieces recorded still has
        // those pieces deleted.
        if( partSet.headerUri != null ) {
            logger.fine("Deleting uri: " + partSet.headerUri);
            context.getContentResolver().delete(partSet.headerUri, null, null);
        }        
        
        if( partSet.compressedSpanMap != null && partSet.compressedSpanMap.size() > 0 ) {
        	
            // Delete compressed parts
            for( SpanMap.Span span : partSet.compressedSpanMap ) {
	            logger.fine("Deleting uri: " + span.tag);
	            context.getContentResolver().delete((Uri)span.tag, null, null);
            }                    
        }
        
        if( partSet.uncompressedSpanMap != null && partSet.uncompressedSpanMap.size() > 0 ) {
        	
            // Delete uncompressed parts
            for( SpanMap.Span span : partSet.uncompressedSpanMap ) {
	            logger.fine("Deleting uri: " + span.tag);
	            context.getContentResolver().delete((Uri)span.tag, null, null);
            }                    
        }

        if( partSet.indexUri != null ) {
            logger.fine("Deleting uri: " + partSet.indexUri);
            context.getContentResolver().delete(partSet.indexUri, null, null);
        }        
    }
    
    /**
     * Only the local cache entry is removed; no provider delete is issued.
     */
    @Override
    public void removeFailedEntry(ImageFileInfo imageFileInfo) throws OperationLocationException {         
        // Remove cache entry
        removeCacheEntry(imageFileInfo);
    }
    
    
    /**
     * Always throws, so callers must not ask an online location for free space.
     */
    @Override
    public long getFreeSpace(Context context) throws OperationLocationException {
    	// Not supported
    	throw new UnsupportedOperationException();
    } 

    /**
     * Passes each provider row to the strategy's collate with this object as the UriBuilder, so
     * the strategy can turn ids into file URIs. complete() runs only after the cursor has been
     * closed. An empty cursor skips collation entirely.
     */
    private List<ImageFileInfo> buildEntries() throws OperationLocationException {    

        // Whether keys are encrypted on remote backups comes from the engine config at each
        // listing, not from a stored value.
        OnlineServiceFileImageFileStrategy.CollationContext collationContext = new OnlineServiceFileImageFileStrategy.CollationContext(true, engineConfig.useKeyEncryptionOnRemoteBackup());

        Cursor cursor = null;
        
        // Query callback providers for the list of files
        try {
            cursor = context.getContentResolver().query(OnlineContract.Location.buildFilesUri(locationName), null, null, null, null);
            
            // A null cursor is treated as no connection, so callers get
            // OperationLocationConnectionException and not an empty list.
            if( cursor == null ) {
            	// Unable to connect to online location
            	throw new OperationLocationConnectionException("Unable to connect to remote location");
            }

            if( CursorUtils.moveToFirst(cursor) ) {
                do {
                    imageFileStrategy.collate(collationContext, this, cursor);
                } while( cursor.moveToNext() );
            }
        }
        finally {
            // Runs even when the null check throws, so no cursor is left open on any path.
            CursorUtils.safeClose(cursor);
        }

        // Completed collation
        collationContext.complete();

        return Lists.newArrayList(collationContext.getImageFileInfo());        
    }
       
    /**
     * Deletes the cache entry attached to the <code>imageFileInfo</code>, if any
     * @param imageFileInfo
     * @throws OperationLocationException
     */ 
    private void removeCacheEntry(ImageFileInfo imageFileInfo) throws OperationLocationException {
        // Does nothing for an uncached image. A delete failure is wrapped in
        // OperationLocationException, which stops removeEntry before any remote delete.
        if( imageFileInfo.isCached() ) {
            CacheEntry cacheEntry;                
            cacheEntry = imageFileInfo.getCacheData();      
            try {
				cacheManager.deleteEntry( cacheEntry, imageFileStrategy);
			} catch (IOException e) {
				throw new OperationLocationException(e);
			}
        }
    }
    
    /**
     * Returns a three-state result: null when the provider gives no cursor, otherwise true for any
     * non-zero value in the first row's column (2 gives true, 0 gives false). The result of
     * moveToFirst is not checked before the column is read.
     */
    private Boolean getBooleanProviderFlag( ContentResolver contentResolver, String flagCol ) {
    	Cursor cursor = null;
    	
        try {
        	cursor = contentResolver.query(OnlineContract.Location.buildLocationUri(locationName), null, null, null, null);

            if( cursor == null )
            	return null;           
			
            cursor.moveToFirst();
            
            int val = CursorUtils.getIntValueOrThrow(cursor, flagCol);
            
            return val != 0;
        }
        finally {
            CursorUtils.safeClose(cursor);
        }    	
    }

    /**
     * Used by the strategy during collation (see buildEntries) to turn a provider file id into a
     * file URI under this location.
     */
    @Override
    public Uri buildUri(String locationId) {
    	return OnlineContract.File.buildFileUri(locationName, locationId);
    }

    
    /**
     * Writes the image, its local part files and its remote part URIs at fine level.
     */
    private void logImageFileInfo( ImageFileInfo imageFileInfo ) {
		// Log details
		logger.fine("ImageFile: " + imageFileInfo);
		
		if( imageFileInfo.hasLocalFileParts() ) {
			logger.fine("Local Files: ");
			
			for( File file : imageFileInfo.getLocalFileParts() ) {
				logger.fine("file: " + file);
			}			
		}
		
		// After beginBackup this is null, so the parts section is skipped for images that are
		// still being backed up.
		OnlineServiceFileImageFileStrategy.OnlineServicePartSet partSet = (OnlineServiceFileImageFileStrategy.OnlineServicePartSet)imageFileInfo.getLocationExtra();
		
		if( partSet != null ) {
			logger.fine("Parts: ");
			logger.fine("Header: " + partSet.headerUri );
			logger.fine("Index: " + partSet.indexUri );
			logger.fine("Compressed:");
			for( SpanMap.Span span : partSet.compressedSpanMap ) {
				logger.fine(span.toString());
			}
			
			logger.fine("Uncompressed:");
			for( SpanMap.Span span : partSet.uncompressedSpanMap ) {
				logger.fine(span.toString());
			}
		}			
    }
}
