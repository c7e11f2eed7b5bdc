/*
 * Adds nothing to the base class and defines no NAME, so the module in this package binds it under
 * no setting key.
 */
package com.belvirix.backup.provider.restore.systemsettings.actions;

import android.content.Context;

import com.google.inject.Inject;
import com.belvirix.backup.provider.restore.systemsettings.SystemSettingRestoreActionBase;

public class DefaultRestoreAction extends SystemSettingRestoreActionBase {

	@Inject
	public DefaultRestoreAction(Context context) {
		super(context);
	}
	
}
