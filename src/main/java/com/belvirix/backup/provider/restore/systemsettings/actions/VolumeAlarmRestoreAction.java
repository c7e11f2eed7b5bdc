/*
 * Restores volume_alarm by setting the alarm stream volume through AudioManager rather than
 * through the base setValue.
 */
package com.belvirix.backup.provider.restore.systemsettings.actions;

import android.content.Context;
import android.media.AudioManager;

import com.google.inject.Inject;
import com.belvirix.backup.provider.restore.systemsettings.SystemSettingRestoreActionBase;

public class VolumeAlarmRestoreAction extends SystemSettingRestoreActionBase {

	public static final String NAME = "volume_alarm";
	
	@Inject
	public VolumeAlarmRestoreAction(Context context) {
		super(context);
	}

	@Override
	public void setValue(String name, String value) {
		 AudioManager mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		 // The value is taken as the raw stream index, so "5" sets alarm volume 5; a non-numeric
		 // value throws NumberFormatException.
		 mAudioManager.setStreamVolume(AudioManager.STREAM_ALARM, Integer.parseInt(value), AudioManager.FLAG_ALLOW_RINGER_MODES);
	}

}
