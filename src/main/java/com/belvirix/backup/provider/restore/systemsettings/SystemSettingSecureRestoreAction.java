/*
 * Settings restore action that writes values into Settings.Secure. If the write throws
 * SecurityException for lack of permission, it is logged as a warning and setValue returns
 * normally. notify and postRestore do nothing.
 */
package com.belvirix.backup.provider.restore.systemsettings;

import android.content.Context;
import android.provider.Settings;

import com.belvirix.backup.provider.restore.ISystemSettingRestoreAction;

import java.util.logging.Level;
import java.util.logging.Logger;

public class SystemSettingSecureRestoreAction implements ISystemSettingRestoreAction {
    private static final Logger logger =
        Logger.getLogger(SystemSettingSecureRestoreAction.class.getSimpleName());
    protected final Context context;

    public SystemSettingSecureRestoreAction(Context context) {
        this.context = context;
    }

    @Override
    public void setValue(String name, String value) {
        try {
            Settings.Secure.putString(context.getContentResolver(), name, value);
        } catch (SecurityException e) {
            logger.log(Level.WARNING, "Fail to restore secure settings, Permission not Granted", e);
        }
    }

    
    @Override
    public void notify(String name, String value) {
        //NOOP
    }

    @Override
    public void postRestore() {
      //NOOP
    }
}
