/*
 * Restores date_format; only the notification step is overridden, sending a time-set broadcast
 * after the value is restored.
 */
package com.belvirix.backup.provider.restore.systemsettings.actions;

import android.content.Context;
import android.content.Intent;

import com.google.inject.Inject;
import com.belvirix.backup.provider.restore.systemsettings.SystemSettingRestoreActionBase;

public class DateFormatRestoreAction extends SystemSettingRestoreActionBase {

	public static final String NAME = "date_format";
	
	@Inject
	public DateFormatRestoreAction(Context context) {
		super(context);
	}

	@Override
	public void notify(String name, String value) {
		// The intent carries no extras, so name and value go unused and receivers must read the
		// restored format themselves.
		Intent intent = new Intent("android.intent.action.TIME_SET");
		this.context.sendBroadcast(intent);
	}

	
}
