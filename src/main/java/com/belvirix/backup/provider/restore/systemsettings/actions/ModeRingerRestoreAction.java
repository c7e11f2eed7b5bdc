/*
 * Restores mode_ringer by passing the stored value to AudioManager as the ringer mode.
 */
package com.belvirix.backup.provider.restore.systemsettings.actions;

import android.content.Context;
import android.media.AudioManager;

import com.google.inject.Inject;
import com.belvirix.backup.provider.restore.systemsettings.SystemSettingRestoreActionBase;

public class ModeRingerRestoreAction extends SystemSettingRestoreActionBase {

	public static final String NAME = "mode_ringer";
	
	@Inject
	public ModeRingerRestoreAction(Context context) {
		super(context);
	}

	@Override
	public void setValue(String name, String value) {
		 AudioManager mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		 // The base setValue is not called, so only AudioManager applies the mode; a null or
		 // non-numeric value makes parseInt throw NumberFormatException, which is not caught here.
		 mAudioManager.setRingerMode(Integer.parseInt(value));
	}

}
