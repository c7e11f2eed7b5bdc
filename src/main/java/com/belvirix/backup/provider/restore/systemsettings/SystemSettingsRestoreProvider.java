/*
 * Configures the shared settings restore base for the Settings.System table. It supplies the entry
 * type, the injected map of actions per setting name, a DefaultRestoreAction built from the
 * context and the list of names to delete. How these are applied is decided by the base class.
 */
package com.belvirix.backup.provider.restore.systemsettings;

import android.content.Context;
import android.provider.Settings;

import com.google.inject.Inject;
import com.belvirix.android.content.IContentResolver;
import com.belvirix.backup.imagefile.EntryType;
import com.belvirix.backup.provider.restore.ISystemSettingRestoreAction;
import com.belvirix.backup.provider.restore.systemsettings.actions.DefaultRestoreAction;

import java.util.Map;
import java.util.logging.Logger;

public class SystemSettingsRestoreProvider extends SystemSettingsRestoreProviderBase {
    public static final EntryType ENTRY_ID = EntryType.SystemSettings;

    /**
     * Setting names passed to the base as its delete list; it holds the single name dtmf_tone.
     */
    public static final String [] SYSTEM_SETTINGS_URIS_TO_DELETE = {"dtmf_tone"};

    @Inject
    public SystemSettingsRestoreProvider(Context context, IContentResolver contentResolver,
        Map<String, ISystemSettingRestoreAction> restoreActions, Logger logger) {
		

        super(ENTRY_ID, contentResolver, restoreActions, new DefaultRestoreAction(context),
              Settings.System.CONTENT_URI, SYSTEM_SETTINGS_URIS_TO_DELETE, logger);
    }
}
