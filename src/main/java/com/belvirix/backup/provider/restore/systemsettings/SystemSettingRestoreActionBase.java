/*
 * Settings restore action that writes each value into Settings.System through the context's
 * content resolver. notify and postRestore do nothing.
 */
package com.belvirix.backup.provider.restore.systemsettings;

import android.content.Context;
import android.provider.Settings;

import com.belvirix.backup.provider.restore.ISystemSettingRestoreAction;

public class SystemSettingRestoreActionBase implements ISystemSettingRestoreAction {
	protected final Context context;

	public SystemSettingRestoreActionBase(Context context) {
		this.context = context;
	}
	
    @Override
    public void setValue(String name, String value) {       
        //If set at system, it should only be at system
        Settings.System.putString(context.getContentResolver(), name, value);	    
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
