/*
 * Restores volume_ring by setting the ring stream volume through AudioManager instead of the base
 * setValue.
 */
package com.belvirix.backup.provider.restore.systemsettings.actions;

import android.content.Context;
import android.media.AudioManager;

import com.google.inject.Inject;
import com.belvirix.backup.provider.restore.systemsettings.SystemSettingRestoreActionBase;

public class VolumeRingRestoreAction extends SystemSettingRestoreActionBase {

	public static final String NAME = "volume_ring";
	
	@Inject
	public VolumeRingRestoreAction(Context context) {
		super(context);
	}

	@Override
	public void setValue(String name, String value) {
		 AudioManager mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		 // "0" sets ring volume 0; a non-numeric value throws NumberFormatException, which is not
		 // caught.
		 mAudioManager.setStreamVolume(AudioManager.STREAM_RING, Integer.parseInt(value), AudioManager.FLAG_ALLOW_RINGER_MODES);
	}

}
