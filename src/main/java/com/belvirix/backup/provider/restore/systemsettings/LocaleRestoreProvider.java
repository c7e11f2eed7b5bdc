/*
 * Restores the system language from a backup entry. restoreItem checks the entry type, skips empty
 * entries and reads the stored language and country codes. It applies them through the activity
 * manager's configuration only when the language exists among the device's available locales. Any
 * failure after the header checks is logged instead of being thrown to the caller.
 */
package com.belvirix.backup.provider.restore.systemsettings;

import android.app.ActivityManagerNative;
import android.app.IActivityManager;
import android.content.res.Configuration;

import com.google.inject.Inject;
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

import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

public class LocaleRestoreProvider extends RestoreProviderBase {
    private static final Logger logger = 
        Logger.getLogger(LocaleRestoreProvider.class.getSimpleName());
    
    public static final EntryType ENTRY_ID = EntryType.SystemSettingsLocale;

    @Inject
    public LocaleRestoreProvider() {
        super(Category.SystemSettings, ENTRY_ID);
    }
    
    /**
     * No Support Dependency for Locale
     */
    @Override
    public boolean isSupported(Index index, ImageEntryHeader imageEntryHeader) {
        return true;
    }
    
    @Override
    public void restoreItem(EntryHeader entryHeader, IImageReader imageReader)
        throws Exception {
        // This check runs outside the try block, so unlike later failures a type mismatch reaches
        // the caller.
        if(entryHeader.getEntryType() != ENTRY_ID.getValue()) {
            logger.severe("EntryType " + entryHeader.getEntryType() + " is not Locale");
            throw new ImageFileFormatException("EntryType does not match");
        }
        //If no data, abort
        if(entryHeader.getEntrySize() == 0) {
            logger.finest("Nothing to Restore abort.");
            return;
        }
        try {
            //Read Buffer
            BufferedContainer bc = BufferedContainer.createForRead(entryHeader);
            bc.read(imageReader);
            //Get Values
            String languageId = bc.getProperty("locale_id").getStringValue();
            String countryId = bc.getProperty("locale_country_id").getStringValue();
            
            boolean exiestLang = false;
            boolean exiestCountry = false;
            
            // Language and country are matched separately across all available locales. A country
            // counts as present if any locale has it, even with a different language. For example,
            // stored "fr" with "CA" is accepted whenever some locale has language fr and some
            // locale has country CA.
            for (Locale locale : Locale.getAvailableLocales()) {
                if(locale.getLanguage().equalsIgnoreCase(languageId)) {
                   exiestLang = true;
                }
                //If the country is unknown, a language-only locale is used
                if(locale.getCountry().equalsIgnoreCase(countryId)) {
                    exiestCountry = true;
                }
            }
            // An unknown language skips the restore entirely; an unknown country only falls back
            // to a language-only Locale below.
            if(!exiestLang) {
                logger.fine("No match found for language: " + languageId + " on current device, skip locale restore");
                return;
            }
            logger.fine("###### About to Restoring Locale to: " + languageId);
            // The global configuration is fetched, given the new locale with userSetLocale set,
            // and pushed back through the activity manager.
            IActivityManager am = ActivityManagerNative.getDefault();
            Configuration config = am.getConfiguration();
            Locale mlocal ;
            if(exiestCountry){
                mlocal = new Locale(languageId, countryId);
                logger.fine("###### Country availabe about to restore local with country: " + countryId);
            }else{
                mlocal =  new Locale(languageId);
            }  
            config.locale = mlocal;
            config.userSetLocale = true;
            am.updateConfiguration(config);
            
            logger.fine("Locale Restored Current System Default:" + Locale.getDefault().getLanguage());
        }
        catch (Exception e) {
            // Catches everything after the header checks, including missing properties, so the
            // method returns normally.
            logger.log(Level.SEVERE, "Error Occur while restoring Locale",e);
        }

    }

    @Override
    public void preRestore(ProviderContext context) {
    }
}
