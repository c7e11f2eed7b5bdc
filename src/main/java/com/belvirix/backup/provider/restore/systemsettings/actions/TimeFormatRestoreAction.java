/*
 * Restores time_12_24; only the notification step is overridden, sending a time-changed broadcast
 * afterwards.
 */
package com.belvirix.backup.provider.restore.systemsettings.actions;

import android.content.Context;
import android.content.Intent;

import com.google.inject.Inject;
import com.belvirix.backup.provider.restore.systemsettings.SystemSettingRestoreActionBase;

public class TimeFormatRestoreAction extends SystemSettingRestoreActionBase {

	public static final String NAME = "time_12_24";
	
	@Inject
	public TimeFormatRestoreAction(Context context) {
		super(context);
	}

	@Override
	public void notify(String name, String value) {
		// No extras are attached, so receivers must reread the 12/24-hour setting themselves.
		Intent intent = new Intent(Intent.ACTION_TIME_CHANGED);
		this.context.sendBroadcast(intent);
	}

	
}
