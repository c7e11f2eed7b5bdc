/*
 * Restores volume_notification by setting the notification stream volume through AudioManager
 * instead of the base setValue.
 */
package com.belvirix.backup.provider.restore.systemsettings.actions;

import android.content.Context;
import android.media.AudioManager;

import com.google.inject.Inject;
import com.belvirix.backup.provider.restore.systemsettings.SystemSettingRestoreActionBase;

public class VolumeNotificationRestoreAction extends SystemSettingRestoreActionBase {

	public static final String NAME = "volume_notification";
	
	@Inject
	public VolumeNotificationRestoreAction(Context context) {
		super(context);
	}

	@Override
	public void setValue(String name, String value) {
		 AudioManager mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		 // For example, "3" sets notification volume 3; a null or non-numeric value throws
		 // NumberFormatException.
		 mAudioManager.setStreamVolume(AudioManager.STREAM_NOTIFICATION, Integer.parseInt(value), AudioManager.FLAG_ALLOW_RINGER_MODES);
	}

}
