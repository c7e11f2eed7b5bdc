/*
 * Restores the auto_time setting; setValue is not overridden, so only the notification step
 * differs from the base, and it ignores the restored value.
 */
package com.belvirix.backup.provider.restore.systemsettings.actions;

import android.content.Context;
import android.content.Intent;

import com.google.inject.Inject;
import com.belvirix.backup.provider.restore.systemsettings.SystemSettingRestoreActionBase;

public class AutoTimeRestoreAction extends SystemSettingRestoreActionBase {

	/**
	 * Key this action is bound under in SystemSettingsRestoreActionsModule.
	 */
	public static final String NAME = "auto_time";
	
	@Inject
	public AutoTimeRestoreAction(Context context) {
		super(context);
	}

	@Override
	public void notify(String name, String value)
	{
		// Broadcast a time change so that pending alarms get rescheduled
		Intent timeChanged = new Intent(Intent.ACTION_TIME_CHANGED);
		this.context.sendBroadcast(timeChanged);
	}

}
