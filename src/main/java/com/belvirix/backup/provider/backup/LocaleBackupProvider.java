/*
 * Saves the device's current default locale as one property container under the system settings
 * category. buildIndex reports one item, and backup writes the language and country codes of
 * Locale.getDefault() as two string properties, so a default locale of en_US is stored as "en" and
 * "US". Format and I/O failures are logged and rethrown wrapped in InvocationTargetException.
 */
package com.belvirix.backup.provider.backup;

import android.content.Context;

import com.google.inject.Inject;
import com.belvirix.backup.imagefile.BufferedContainer;
import com.belvirix.backup.imagefile.EntryType;
import com.belvirix.backup.imagefile.ImageFileFormatException;
import com.belvirix.backup.imagefile.PropertyValue;
import com.belvirix.backup.imagefile.storage.IImageWriter;
import com.belvirix.backup.index.Category;
import com.belvirix.backup.index.Index;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

public class LocaleBackupProvider extends BackupProviderBase {
    /**
     * Property names under which backup writes the language code and the country code.
     */
    public static final String PROP_LOCALE_ID = "locale_id";
    public static final String PROP_LOCALE_COUNTRY_ID = "locale_country_id";

    public static final EntryType ENTRY_ID = EntryType.SystemSettingsLocale;
    public static final Logger logger = Logger.getLogger(LocaleBackupProvider.class.getName());

    @Inject
    public LocaleBackupProvider(Context context) {
        super(Category.SystemSettings, ENTRY_ID);
    }

    @Override
    public void buildIndex(Index index) throws Exception {
        // Exactly one locale item whatever the locale, matching the single container written by
        // backup.
        index.updateCategoryEntryItem(getCategory(), EntryType.SystemSettingsLocale, 1);
    }

    @Override
    public void backup(IImageWriter imageFileWriter, Index index) throws Exception {
        super.backup(imageFileWriter, index);
        BufferedContainer propertyWriter = BufferedContainer.createForWrite(getCategory(), EntryType.SystemSettingsLocale);
        try {
            logger.finest("Backup Current Locale****************: " + Locale.getDefault().getLanguage());
            propertyWriter.addProperty(PROP_LOCALE_ID, new PropertyValue(Locale.getDefault().getLanguage()));
            logger.finest("Backup Current Locale Country****************: " + Locale.getDefault().getCountry());
            propertyWriter.addProperty(PROP_LOCALE_COUNTRY_ID, new PropertyValue(Locale.getDefault().getCountry()));
            // Both properties are added before write, so the image receives one entry holding two
            // properties.
            propertyWriter.write(imageFileWriter);
            logger.finest("Number of property: "+propertyWriter.getNumberOfProperties());
        }
        catch (ImageFileFormatException e) {
            logger.log(Level.SEVERE, "Error Occur while backup Locale", e);
            // Both checked failure kinds reach the caller as InvocationTargetException, with the
            // original exception as its cause.
            throw new InvocationTargetException(e);
        } catch (IOException e) {
            logger.log(Level.SEVERE, "Error Occur while backup Locale", e);
            throw new InvocationTargetException(e);
        }
    }
}
