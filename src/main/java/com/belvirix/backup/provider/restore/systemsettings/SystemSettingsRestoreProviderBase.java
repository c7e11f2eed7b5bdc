/*
 * Restores single name/value system settings from backup entries into a settings content URI that
 * a subclass chooses. restoreItem checks the entry type and builds the entry's values, keeping
 * only "name" and "value". It then skips excluded names and sends each remaining setting to the
 * action mapped to its name, or to the default action. preRestore runs first and deletes a fixed
 * list of settings under the URI, and postRestore runs last and calls postRestore on each per-name
 * action. Subclasses pass the entry type, actions, URI and delete list through the constructor.
 */
package com.belvirix.backup.provider.restore.systemsettings;

import android.content.ContentValues;
import android.net.Uri;

import com.belvirix.android.content.IContentResolver;
import com.belvirix.backup.content.ContentProviderRestore;
import com.belvirix.backup.content.ContentValuesResult;
import com.belvirix.backup.content.IContentValuesInspector;
import com.belvirix.backup.content.IncludePropertyFilter;
import com.belvirix.backup.imagefile.EntryHeader;
import com.belvirix.backup.imagefile.EntryType;
import com.belvirix.backup.imagefile.ImageEntryHeader;
import com.belvirix.backup.imagefile.ImageFileFormatException;
import com.belvirix.backup.imagefile.storage.IImageReader;
import com.belvirix.backup.index.Category;
import com.belvirix.backup.index.Index;
import com.belvirix.backup.provider.ProviderContext;
import com.belvirix.backup.provider.restore.ISystemSettingRestoreAction;
import com.belvirix.backup.provider.restore.RestoreProviderBase;
import com.belvirix.backup.provider.restore.RestoreProviderException;

import java.util.Map;
import java.util.logging.Logger;

public class SystemSettingsRestoreProviderBase extends RestoreProviderBase
        implements IContentValuesInspector {
    /**
     * Given to IncludePropertyFilter in restoreItem, so every other column in an entry is dropped
     * before the name and value are read.
     */
    private static final String[] SYSTEM_SETTINGS_RESTORE_PROPERTIES = new String[] {
            "name", "value"
    };

    // System settings that are never restored, matched case-insensitively
    // against the setting name.
    private static final String[] EXCLUSION_LIST = new String[] {
            "ringtone", "notification_sound", "lock_pattern_autolock",
            "lockscreen.patterneverchosen", "lockscreen.password_type",
            "user_set_locale", "airplane_mode_radios",
            "airplane_mode_toggleable_radios"
    };

    private final IContentResolver contentResolver;
    /**
     * May be null, as the secure subclass passes; then every setting goes to defaultRestoreAction
     * and postRestore only logs a warning.
     */
    private final Map<String, ISystemSettingRestoreAction> restoreActions;
    private final ISystemSettingRestoreAction defaultRestoreAction;
    private final Uri contentUri;
    /**
     * Each name is appended to contentUri and deleted in preRestore, before any item is restored.
     */
    private final String[] settingsToDelete;
    private final Logger logger;

    public SystemSettingsRestoreProviderBase(EntryType entryType,
            IContentResolver contentResolver,
            Map<String, ISystemSettingRestoreAction> restoreActions,
            ISystemSettingRestoreAction defaultRestoreAction,
            Uri contentUri,
            String[] settingsToDelete,
            Logger logger) {
        super(Category.SystemSettings, entryType);

        this.contentResolver = contentResolver;
        this.restoreActions = restoreActions;
        this.defaultRestoreAction = defaultRestoreAction;
        this.contentUri = contentUri;
        this.settingsToDelete = settingsToDelete;
        this.logger = logger;
    }

    @Override
    public void preRestore(ProviderContext providerContext) {
        for (String setting : settingsToDelete) {
            try {
                // Uri.withAppendedPath adds the name as an encoded path segment, e.g. contentUri
                // plus "background_data" gives contentUri/background_data.
                Uri uri = Uri.withAppendedPath(contentUri, setting);
                this.contentResolver.delete(uri);
            }
            catch (java.lang.SecurityException ex) {
                // If the error is a permission denial then we just want to
                // absorb this error, otherwise, re throw it
                if (!ex.getMessage().startsWith("Permission denial"))
                    throw ex;

                this.logger.warning("Cannot delete content URI " + contentUri + ", permission denial");
            }
        }
    }

    @Override
    public void restoreItem(EntryHeader header, IImageReader imageReader)
            throws Exception {

        // Rejects a header whose type differs from the type the subclass registered, raising
        // ImageFileFormatException before any data is read.
        if (header.getEntryType() != getEntryType().getValue()) {
            this.logger.severe("EntryType " + header.getEntryType() + " is not SystemSettings");
            throw new ImageFileFormatException("EntryType does not match");
        }

        // Passing this as the inspector routes the row through onContentValues, which always
        // answers Process.
        ContentProviderRestore providerRestore = new ContentProviderRestore(imageReader, new IncludePropertyFilter(SYSTEM_SETTINGS_RESTORE_PROPERTIES), this);
        ContentValues contentValues = providerRestore.buildContentValues(this.contentResolver, header);

        String name = contentValues.getAsString("name");
        String value = contentValues.getAsString("value");

        this.logger.finest("Restore system setting " + name + "=" + value);

        // A missing name is skipped without logging; the exclusion check ignores case, so
        // "RINGTONE" is skipped as well as "ringtone".
        if (name != null && !isInSystemSettingExclusionList(name)) {
            // The map is looked up by exact setting name, unlike the exclusion check.
            if (this.restoreActions != null && this.restoreActions.containsKey(name)) {
                ISystemSettingRestoreAction action = this.restoreActions.get(name);

                // setValue runs before notify, so listeners are told only after the new value is
                // written; exceptions from a mapped action are not caught here.
                action.setValue(name, value);
                action.notify(name, value);
            } else {
                // Only the default path absorbs a SecurityException, and only when its message
                // names WRITE_SECURE_SETTINGS; that setting is logged at info and skipped, while
                // any other SecurityException propagates.
                try {
                    this.defaultRestoreAction.setValue(name, value);
                    this.defaultRestoreAction.notify(name, value);
                } catch (SecurityException e) {
                    if (e.getMessage().contains("requires android.permission.WRITE_SECURE_SETTINGS")) {
                        this.logger.info("No WRITE_SECURE_SETTINGS permission to restore " + name + " to " + this.contentUri);
                    } else {
                        throw e;
                    }
                }
            }
        }
    }

    /**
     * Linear scan of EXCLUSION_LIST with equalsIgnoreCase; returns on the first match.
     */
    private boolean isInSystemSettingExclusionList(String name) {
        for (String item : EXCLUSION_LIST) {
            if (item.equalsIgnoreCase(name)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void postRestore() throws RestoreProviderException {
        // Only the per-name actions get postRestore; defaultRestoreAction is never called here.
        if (this.restoreActions != null) {
            for (ISystemSettingRestoreAction action : this.restoreActions.values()) {
                action.postRestore();
            }
        }
        else {
            this.logger.warning("No restoreActions to invoke postRestore() on");
        }
    }

    @Override
    public boolean isSupported(Index index, ImageEntryHeader imageEntryHeader) {
        // Always true here; subclasses narrow it.
        return true;
    }

    @Override
    public ContentValuesResult onContentValues(ContentValues contentValues) {
        return ContentValuesResult.Process;
    }
}
