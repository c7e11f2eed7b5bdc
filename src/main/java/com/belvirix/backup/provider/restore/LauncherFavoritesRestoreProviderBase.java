/*
 * Restores launcher home-screen favorites into the launcher favorites provider, keeping only the
 * listed columns and reshaping rows for the target device. isSupported must run before preRestore,
 * because it stores the source SDK version and cross-model flag that preRestore and
 * onContentValues read. preRestore creates the per-restore collections that onContentValues and
 * itemRestored then fill: each row seen is remembered and filed under its new Uri, or as a failure
 * when the insert returns null. postRestore runs last: it waits, re-queries every restored Uri,
 * and writes missing and failed rows to a reboot data file through RebootManager, then requests a
 * post-reboot action.
 */
package com.belvirix.backup.provider.restore;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;

import com.belvirix.android.content.CursorUtils;
import com.belvirix.android.content.IContentResolver;
import com.belvirix.android.content.LauncherFavorites;
import com.belvirix.android.os.Models;
import com.belvirix.android.os.Versions;
import com.belvirix.backup.content.ContentValuesFieldFilter;
import com.belvirix.backup.content.ContentValuesResult;
import com.belvirix.backup.content.IContentUriMap;
import com.belvirix.backup.content.IdentityUriBuilder;
import com.belvirix.backup.content.IncludePropertyFilter;
import com.belvirix.backup.engine.reboot.RebootManager;
import com.belvirix.backup.imagefile.ContentValuesWriter;
import com.belvirix.backup.imagefile.EntryType;
import com.belvirix.backup.imagefile.ImageEntryHeader;
import com.belvirix.backup.imagefile.ImageFileFormatException;
import com.belvirix.backup.imagefile.storage.IImageWriter;
import com.belvirix.backup.index.Category;
import com.belvirix.backup.index.Index;
import com.belvirix.backup.mapping.LauncherMapping;
import com.belvirix.backup.mapping.LauncherMappings;
import com.belvirix.backup.provider.ProviderContext;
import com.belvirix.backup.provider.ProviderUtils;
import com.belvirix.collections.Lists;
import com.belvirix.collections.Maps;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class LauncherFavoritesRestoreProviderBase extends ContentRestoreProviderBase {
    private static Logger logger =
        Logger.getLogger(LauncherFavoritesRestoreProviderBase.class.getSimpleName());
    
    /**
     * Column list handed to the IncludePropertyFilter in the constructor; it holds the general
     * launcher columns and the vendor-specific ones (lgIconIndex, scene, folderId, multipleSize)
     * side by side.
     */
    private static final String[] LAUNCHER_FAVORITES_RESTORE_PROPERTIES = 
        new String[] { "_id",
                       "title",
                       "intent",
                       "container",
                       "screen",
                       "cellX",
                       "cellY",
                       "spanX",
                       "spanY",
                       "itemType",
                       "isShortcut",
                       "iconType",
                       "iconPackage",
                       "iconResource",
                       "icon",
                       "appWidgetId",
                       "uri",
                       "displayMode", 
                       "packageName",
                       "className",
                       "lgIconIndex",
                       "scene",
                       "folderId",
                       "multipleSize"};
    
    /**
     * Set to true in isSupported when the backup came from another model; no code here sets it
     * back to false.
     */
    private boolean crossModelRestore = false;
    private final Context context;
    /**
     * Computed in preRestore; true only when the backup was made on GINGERBREAD_MR1 (SDK 10) or
     * earlier and this device runs ICE_CREAM_SANDWICH (SDK 14) or later.
     */
    private boolean isGbToIcsRestore;
    private int sourceSdkVersion;
    private final RebootManager rebootManager;
    private boolean restoreAfterReboot;
    /**
     * Row most recently accepted by onContentValues; itemRestored pairs it with the resulting Uri,
     * so each insert must be reported before the next row is handled.
     */
    private ContentValues lastContentValues;
    /**
     * Maps each new row Uri to the values inserted there; created in preRestore and set to null at
     * the end of postRestore.
     */
    private Map<Uri, ContentValues> restoredValues;
    /**
     * Rows whose insert reported a null Uri; all of them are written to the reboot data file in
     * postRestore.
     */
    private List<ContentValues> failedRestoreValues;
    private LauncherMappings launcherMappings;
    private ContentValuesFieldFilter contentValuesFilter;
    private boolean isLgeLauncher;
    
    public LauncherFavoritesRestoreProviderBase(final Context context, 
                                                final Category category, 
                                                final EntryType entryType, 
                                                final IContentResolver contentResolver,
                                                final IContentUriMap contentUriMap,
                                                final RebootManager rebootDataManager,
                                                final LauncherMappings launcherMappings,
                                                final boolean restoreAfterReboot) {
        // The same favorites Uri, read from the resolver, serves as both the identity Uri builder
        // base and the content Uri, with "_id" as the id column.
        super(category, 
              entryType, 
              contentResolver, 
              contentUriMap, 
              new IncludePropertyFilter(LauncherFavoritesRestoreProviderBase.LAUNCHER_FAVORITES_RESTORE_PROPERTIES),
              new IdentityUriBuilder(com.belvirix.android.content.LauncherFavorites.getContentUri(contentResolver)),
              com.belvirix.android.content.LauncherFavorites.getContentUri(contentResolver),
              "_id");
        
        this.context = context;                                    
        this.rebootManager = rebootDataManager;
        this.launcherMappings = launcherMappings;
        this.restoreAfterReboot = restoreAfterReboot;
        
        this.contentValuesFilter = new ContentValuesFieldFilter(contentResolver);
        
        // Registers one field filter each for scene, packageName, folderId and className, all
        // against the favorites Uri with a sample row of _id 10001; onContentValues applies these
        // filters to every row, and preRestore resets them.
        this.contentValuesFilter.addFieldFilter(getContentUri(), "scene")
                                .withValue("_id", 10001)
                                .withValue("scene", 100)
                                .notSupportedOnNullUri();
        
        this.contentValuesFilter.addFieldFilter(getContentUri(), "packageName")
                                .withValue("_id", 10001)
                                .withValue("packageName", "com.lge.fakepackage")
                                .notSupportedOnNullUri();
        
        this.contentValuesFilter.addFieldFilter(getContentUri(), "folderId")
                                .withValue("_id", 10001)
                                .withValue("folderId", 0)
                                .notSupportedOnNullUri();
        
        this.contentValuesFilter.addFieldFilter(getContentUri(), "className")
                                .withValue("_id", 10001)
                                .withValue("className", "com.lge.fakepackage.fake")
                                .notSupportedOnNullUri();

        // Decided only by whether the resolver's favorites Uri string contains "lge".
        isLgeLauncher = LauncherFavorites.getContentUri(getContentResolver()).toString().contains("lge");
        
        isGbToIcsRestore = false;
    }
    
    @Override
    public boolean isSupported(Index index, ImageEntryHeader imageEntryHeader) {
        // Integer.parseInt throws NumberFormatException if the image's SDK version string is not a
        // number; the parsed value is only read later, in preRestore.
        this.sourceSdkVersion = Integer.parseInt(imageEntryHeader.getImageMetaData().getSdkVersion());
        
        if(!ProviderUtils.isBackupFromSameModel(imageEntryHeader)) {
            this.crossModelRestore = true;
        }
        
        return super.isSupported(index, imageEntryHeader);
    }

    @Override
    public void preRestore(ProviderContext providerContext) {
        super.preRestore(providerContext);
        
        // Clears filter state at the start of each restore.
        this.contentValuesFilter.resetFilters();
        
        this.lastContentValues = null;
        this.restoredValues = Maps.newHashMap();
        this.failedRestoreValues = Lists.newArrayList();
        
        // Example: a backup from SDK 10 restored on an SDK 15 device gives true; a backup from SDK
        // 14 gives false whatever the device version.
        isGbToIcsRestore = (Versions.isReleaseOrBefore(this.sourceSdkVersion, Build.VERSION_CODES.GINGERBREAD_MR1)) &&
                           (Versions.isReleaseOrAfter(Build.VERSION_CODES.ICE_CREAM_SANDWICH));
    }

    @Override
    public ContentValuesResult onContentValues(ContentValues contentValues) {
        ContentValuesResult result;
        
        // The && short-circuits, so the base class check only runs when ids auto-increment; on
        // devices where they don't, no row is skipped at this step. A row skipped here is not
        // stored as lastContentValues.
        if (isIdAutoIncrement() && super.onContentValues(contentValues) == ContentValuesResult.Skip) {
            result = ContentValuesResult.Skip;
        }
        else {
            // Field filtering runs first, so the cross-model removal and the mappings below see
            // the filtered row.
            contentValuesFilter.filterContentValues(contentValues);
            
            if(this.crossModelRestore) {
                // The icon index only corresponds to the theme of the source phone, so remove it
                // and let the target phone decide how to display the application icon.
                contentValues.remove("lgIconIndex");
            }
            
            // Only LG devices reach this, and the remap inside only changes anything during a
            // GB-to-ICS restore.
            if(Models.isManufacturer(Models.Lg.MANUFACTURER) && contentValues.containsKey("container")) {
                mapLgContainerField(contentValues);
            }
            
            String id = contentValues.getAsString("_id");
            
            LauncherMapping.Definition resolvedDefinition = null;
            String matcherId = null;
            
            // Widgets are matched on packageName and className, joined for logging; for example
            // a.b and a.b.W give "a.b;a.b.W". Applications are matched on their intent URI, and
            // any other item type gets no definition and is left unmapped.
            boolean isAppWidget = LauncherFavorites.isWidget(contentValues);

            if(isAppWidget) {
                String packageName = contentValues.getAsString("packageName");
                String className = contentValues.getAsString("className");
                matcherId = packageName + ";" + className;
                resolvedDefinition = launcherMappings.findWidget(packageName, className);
            }
            else if(LauncherFavorites.isApplication(contentValues)){
                String intentUri = contentValues.getAsString("intent");
                matcherId = intentUri;
                resolvedDefinition = launcherMappings.findIntent(intentUri);
            }
            
            if(resolvedDefinition != null) {
                logger.info("Checking launcher favorite (id: " + id + ") with mapping def " + resolvedDefinition.getParent().getName());
                
                // The parent mapping picks the definition that matches this device, and that
                // definition's mapper rewrites contentValues in place; if none matches, the row
                // goes on unchanged and only a warning is logged.
                if(resolvedDefinition.getMapper().isMapRequired(this.context)) {
                    logger.info("Mapping is required for " + resolvedDefinition.getParent().getName());
                    
                    LauncherMapping.Definition updatedDefinition = resolvedDefinition.getParent().findByMatcher(this.context);
                    if(updatedDefinition != null) {
                        updatedDefinition.getMapper().map(contentValues);
                    }
                    else {
                        logger.warning("Unable to update map for " + resolvedDefinition.getParent().getName()
                                       + " (" + matcherId + ")"
                                       + " restore may fail");
                    }
                    
                    logger.finest("Updated contentValues:");
                    
                    StringBuilder valueBuilder = new StringBuilder();
                    
                    // Builds one "key=value; " string from every value in the mapped row for the
                    // FINEST log.
                    for(Map.Entry<String, Object> data : contentValues.valueSet()) {
                        valueBuilder.append(data.getKey())
                                    .append("=")
                                    .append(data.getValue())
                                    .append("; ");
                    }
                    
                    logger.finest(valueBuilder.toString());
                }
            }
            
            // Remember the content values so we can verify the row was added
            this.lastContentValues = contentValues;
            
            // The row is remembered above before this check, so a skipped widget still becomes
            // lastContentValues.
            if(isGbToIcsRestore && isAppWidget) {
                logger.info("Skipping restore of appwidget " + id);
                result = ContentValuesResult.Skip;
            }
            else {
                result = ContentValuesResult.Process;   
            }
        }
        
        return result;
    }
    
    /**
     * Only during a GB-to-ICS restore is a container value of -200 rewritten to -101, with cellY
     * set to 0; every other value is left unchanged.
     */
    private void mapLgContainerField(final ContentValues contentValues) {
        if (isGbToIcsRestore) {
            int containerValue = contentValues.getAsInteger("container");
            
            if(containerValue == -200) {
                logger.finest("Updated container mapping from -200 to -101");
                
                contentValues.put("container", -101);
                contentValues.put("cellY", 0);
            } 
        }
    }
    
    @Override
    protected void itemRestored(Uri newUri) {    
        super.itemRestored(newUri);
        
        logger.finest("Restored launcher favorite: " + newUri);
        
        // Before preRestore both collections are null and nothing is recorded. A Uri returned
        // twice keeps only the later row.
        if(newUri == null && this.failedRestoreValues != null) {
            this.failedRestoreValues.add(this.lastContentValues);
        }
        else if (this.restoredValues != null) {
            this.restoredValues.put(newUri, this.lastContentValues);
            logger.finest("Added uri " + newUri + " to restored values");
        }
    }
    
    @Override
    public void postRestore() throws RestoreProviderException {
        super.postRestore();
        
        List<ContentValues> needsRebootRestoreValues = Lists.newArrayList();
        
        // When restoreAfterReboot is true the restored rows are not re-checked; only rows that
        // failed to insert are deferred.
        if(!this.restoreAfterReboot) {
            // Wait a little before checking the table to give the system some time
            // to settle after the restore.
            try {
                // Blocks the restore thread for 5 seconds. An interrupt ends the wait early, the
                // thread's interrupt status is kept, and the check goes ahead.
                Thread.sleep(5000);
            }
            catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
          
            // Each remembered Uri is queried again; a null cursor or an empty result counts the
            // row as missing and queues its original values for after the reboot.
            for(Uri uri : this.restoredValues.keySet()) {
                Cursor cursor = null;
                
                try {
                    cursor = getContentResolver().query(uri, null, null, null, null);
                    
                    if(cursor != null && cursor.moveToFirst()) {
                        // The record is still present, so no post-reboot restore is needed
                        logger.finest("Uri " + uri + " is still present no post reboot data required");
                    }
                    else {
                        // No records matched the result so we need to write this record to the post
                        // reboot data file
                        logger.info("Uri " + uri + " is missing adding to post reboot data");
                        needsRebootRestoreValues.add(this.restoredValues.get(uri));
                    }
                }
                finally {
                    CursorUtils.safeClose(cursor);
                }
            }
        }
        
        // Add all the records that failed the initial restore to the list of records we are writing
        // to the post reboot file
        for(ContentValues contentValues : this.failedRestoreValues) {
            needsRebootRestoreValues.add(contentValues);
        }
        
        // Reset the restored values map for memory usage
        this.restoredValues = null;
        
        if(needsRebootRestoreValues.size() > 0) {
            if(this.restoreAfterReboot) {
                logger.info("Deferring restore of  " + needsRebootRestoreValues.size() + " values to after reboot");
            }
            else{
                logger.info("Found " + needsRebootRestoreValues.size() + " missing values");
            }
            
            IImageWriter imageWriter = null;
            
            try {       
                // One writer serves all queued rows, each written under this provider's entry
                // type. An IOException or ImageFileFormatException stops the writing and is
                // rethrown as RestoreProviderException, so postRebootRequired below is only
                // reached when every row was written.
                imageWriter = this.rebootManager.createDataFileWriter(this.context, getEntryType());
                
                for(ContentValues contentValues : needsRebootRestoreValues) {
                    ContentValuesWriter contentValuesWriter = new ContentValuesWriter();
                    logger.finest("Writing " + contentValues.getAsString("_id") + " to post reboot data");
                    contentValuesWriter.write(imageWriter, getEntryType(), contentValues);
                }
            }
            catch (IOException e) {
                throw new RestoreProviderException("Error creating reboot data file", e);
            }
            catch (ImageFileFormatException e) {
                throw new RestoreProviderException("Error writing reboot data file", e);
            }
            finally {
                if(imageWriter != null) {
                    try {
                        // A failure to close is only logged, so it does not replace an exception
                        // already being thrown.
                        imageWriter.close();
                    }
                    catch (IOException e) {
                        logger.log(Level.SEVERE, "Failed to close reboot data file", e);
                    }
                }
            }
            
            logger.info("LauncherFavorites is request post reboot action");
            this.rebootManager.postRebootRequired(this.context);
        }
        else {
            logger.info("No missing values to restore post reboot");
        }
    }
    
    /**
     * Because && binds tighter than ||, this reads (not Fujitsu and not LG) or before ICS.
     * Example: an LG device on SDK 15 gives false; the same device on SDK 10 gives true; any other
     * maker gives true.
     */
    private static boolean isIdAutoIncrement() {
        // Ids are auto-incremented except on Fujitsu and LG devices running ICS or later
        return !Models.isManufacturer(Models.Fujitsu.MANUFACTURER) && 
               !Models.isManufacturer(Models.Lg.MANUFACTURER) ||
               !Versions.isReleaseOrAfter(Build.VERSION_CODES.ICE_CREAM_SANDWICH);
    }
}
