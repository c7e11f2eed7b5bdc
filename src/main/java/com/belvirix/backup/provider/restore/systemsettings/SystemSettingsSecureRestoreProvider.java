/*
 * Sets up the base settings provider for secure settings: there is no per-name action map, and a
 * SystemSettingSecureRestoreAction built from the context handles every setting.
 * Settings.Secure.CONTENT_URI is the target, and three settings are deleted in preRestore.
 * isSupported also requires that the app holds WRITE_SECURE_SETTINGS.
 */
package com.belvirix.backup.provider.restore.systemsettings;

import android.content.Context;
import android.provider.Settings;

import com.google.inject.Inject;
import com.belvirix.android.content.IContentResolver;
import com.belvirix.android.os.PackageInformation;
import com.belvirix.backup.imagefile.EntryType;
import com.belvirix.backup.imagefile.ImageEntryHeader;
import com.belvirix.backup.index.Index;

import java.util.logging.Logger;

public class SystemSettingsSecureRestoreProvider extends
        SystemSettingsRestoreProviderBase {
    public static final EntryType ENTRY_ID = EntryType.SystemSettingsSecure;

    /**
     * The base preRestore appends each name to Settings.Secure.CONTENT_URI and deletes it.
     */
    public static final String[] SYSTEM_SETTINGS_SECURE_URIS_TO_DELETE = new String[] {
            "bluetooth_live_on",
            "background_data",
            "allowed_geolocation_origins"
    };

    private Context context;

    @Inject
    public SystemSettingsSecureRestoreProvider(Context context,
            IContentResolver contentResolver,
            Logger logger) {
        // The null map means postRestore on this provider only logs a warning.
        super(ENTRY_ID, contentResolver, null,
                new SystemSettingSecureRestoreAction(context),
                Settings.Secure.CONTENT_URI,
                SYSTEM_SETTINGS_SECURE_URIS_TO_DELETE,
                logger);

        this.context = context;
    }

    @Override
    public boolean isSupported(Index index, ImageEntryHeader imageEntryHeader) {
        // The permission check comes first, so the base check is reached only when
        // WRITE_SECURE_SETTINGS is held.
        return PackageInformation.hasPermission(this.context, "android.permission.WRITE_SECURE_SETTINGS") && super.isSupported(index, imageEntryHeader);
    }
}
