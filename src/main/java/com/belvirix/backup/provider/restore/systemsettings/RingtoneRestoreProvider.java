/*
 * Restores ringtone-type system settings in two phases. preRestore creates a new static map.
 * restoreItem records each entry's setting name with the base name of its sound file. postRestore
 * looks each name up among the device's audio media and writes the matching URI, or null, into
 * Settings.System. The map is static, so it is shared across instances and must be created by
 * preRestore before any restoreItem call.
 */
package com.belvirix.backup.provider.restore.systemsettings;

import android.content.ContentUris;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;

import com.belvirix.android.content.ContentUriUtils;
import com.belvirix.android.content.IContentResolver;
import com.belvirix.backup.imagefile.BufferedContainer;
import com.belvirix.backup.imagefile.EntryHeader;
import com.belvirix.backup.imagefile.EntryType;
import com.belvirix.backup.imagefile.ImageEntryHeader;
import com.belvirix.backup.imagefile.ImageFileFormatException;
import com.belvirix.backup.imagefile.storage.IImageReader;
import com.belvirix.backup.index.Category;
import com.belvirix.backup.index.Index;
import com.belvirix.backup.provider.ProviderContext;
import com.belvirix.backup.provider.restore.RestoreProviderBase;
import com.belvirix.collections.Maps;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

import javax.inject.Inject;

public class RingtoneRestoreProvider extends RestoreProviderBase {
    private static final Logger logger =
        Logger.getLogger(RingtoneRestoreProvider.class.getSimpleName());
    
    public static final EntryType ENTRY_ID = EntryType.SystemSettingsRingtone;
    /**
     * Maps a setting name to an audio file base name or null. Keys are setting names, so a later
     * entry for the same setting replaces an earlier one.
     */
    public static HashMap<String, String> restoreList = null;

    
    private final IContentResolver contentResolver;

    @Inject
    public RingtoneRestoreProvider(IContentResolver contentResolver) {
        super(Category.SystemSettings, ENTRY_ID);
        this.contentResolver = contentResolver;
    }
    
    @Override
    public void preRestore(ProviderContext context) {
        // Resets the map for each restore session. restoreItem and postRestore both dereference
        // it, so it must be created first.
        restoreList = Maps.newHashMap();
    }

    @Override
    public void restoreItem(EntryHeader entryHeader, IImageReader imageReader)
            throws Exception {
        if(entryHeader.getEntryType() != ENTRY_ID.getValue()) {
            logger.severe("EntryType " + entryHeader.getEntryType() + " is not Ringtone");
            throw new ImageFileFormatException("EntryType does not match");
        }
        
        //Read Buffer
        BufferedContainer bc = BufferedContainer.createForRead(entryHeader);
        bc.read(imageReader);
            
        //Get File to Restore
        File soundFile = null;
        // A failure reading the filename leaves soundFile null. The entry is still recorded with a
        // null file, and postRestore then clears that setting.
        try {
            soundFile =
                new File(bc.getProperty("filename").getStringValue());
        } catch (Exception e) {
            logger.fine("Error getting FileName soundFile is:" + soundFile);
        }

        // Exceptions from these two lookups are not caught here and reach the caller.
        String propContentUri = bc.getProperty("uri").getStringValue();
        String systemSetting = bc.getProperty("system_setting").getStringValue();
        
        logger.fine("propContentUri: " + propContentUri);
        logger.fine("systemSetting: " + systemSetting);
        
        if(soundFile != null) {
            //Queue the file name for postRestore
            logger.fine("Restoring ringtone " + systemSetting + " from " + soundFile.getName() + " uri was " + propContentUri);
            // Only the base name is kept, e.g. "/sdcard/Ringtones/bell.ogg" becomes "bell.ogg".
            // That is the value lookupAudioFile compares with DISPLAY_NAME.
            restoreList.put(systemSetting, soundFile.getName());
        }else{
            restoreList.put(systemSetting, null);
        }
    }
    /**
     * Do Restore based on list.
     */
    @Override
    public void postRestore(){
        // Runs once over all queued settings; each one is written whether or not its file is
        // found.
        for(java.util.Map.Entry<String, String> entry : restoreList.entrySet()) {
            Uri newRingtone = lookupAudioFile(entry.getValue());
            if(newRingtone != null) {
                Settings.System.putString(contentResolver.getResolver(),
                        entry.getKey(), newRingtone.toString());
                logger.finest("Ringtone " + entry.getKey() + ": " + entry.getValue() + " maps to " + newRingtone);
            }else{
                // When no media row matches, the setting is set to null rather than left with its
                // current value.
                Settings.System.putString(contentResolver.getResolver(),
                        entry.getKey(), null);
                logger.warning("Unable to find ringtone media file " + entry.getValue() + " on device");
            }
        }
    }
    @Override
    public boolean isSupported(Index index, ImageEntryHeader imageHeader) {
        // Support does not depend on the image, the index or device permissions.
        return true;
    }

    /**
     * Returns the content URI of the first audio row whose display name equals filename. Internal
     * storage is tried before external, so an internal match wins. Any exception from either query
     * yields null.
     */
    private Uri lookupAudioFile(String filename) {
        Uri newUri = null;
        try {
            Long id = ContentUriUtils.getFirstLong(contentResolver, MediaStore.Audio.Media.INTERNAL_CONTENT_URI, "_id", MediaStore.Audio.Media.DISPLAY_NAME + "=?", new String[] { filename });
            if(id != null) {
                newUri = ContentUris.withAppendedId(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, id);
            }
            else {
                id = ContentUriUtils.getFirstLong(contentResolver, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "_id", MediaStore.Audio.Media.DISPLAY_NAME + "=?", new String[] { filename });
                if(id != null) {
                    newUri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id);
                }
            }
        }
        catch (Exception e) {
            // Ignore
        }
        
        return newUri;
    }
   
}
