package com.belvirix.backup.provider.restore.systemsettings.actions;

import android.content.Context;
import android.content.Intent;

import com.google.inject.Inject;
import com.belvirix.backup.provider.restore.systemsettings.SystemSettingRestoreActionBase;

public class AirplaneModeRestoreAction extends SystemSettingRestoreActionBase {

	public static final String NAME = "airplane_mode_on";
	
	@Inject
	public AirplaneModeRestoreAction(Context context) {
		super(context);
	}

	/**
	 * Announces the restored airplane mode with a broadcast whose "state" extra carries the
	 * restored value as a boolean.
	 */
	@Override
	public void notify(String name, String value) {
		Intent intent = new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED);
		intent.putExtra("state", "1".equals(value));
		this.context.sendBroadcast(intent);
	}

	
}
