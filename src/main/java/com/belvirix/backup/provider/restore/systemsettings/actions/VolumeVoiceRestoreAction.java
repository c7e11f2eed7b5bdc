/*
 * Restores volume_voice by setting the voice-call stream volume through AudioManager instead of
 * the base setValue.
 */
package com.belvirix.backup.provider.restore.systemsettings.actions;

import android.content.Context;
import android.media.AudioManager;

import com.google.inject.Inject;
import com.belvirix.backup.provider.restore.systemsettings.SystemSettingRestoreActionBase;

public class VolumeVoiceRestoreAction extends SystemSettingRestoreActionBase {

	public static final String NAME = "volume_voice";
	
	@Inject
	public VolumeVoiceRestoreAction(Context context) {
		super(context);
	}

	@Override
	public void setValue(String name, String value) {
		 AudioManager mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		 // "4" sets call volume 4; a non-numeric or null value throws NumberFormatException.
		 mAudioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, Integer.parseInt(value), AudioManager.FLAG_ALLOW_RINGER_MODES);
	}

}
