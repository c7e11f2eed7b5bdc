/*
 * Restores volume_music by setting the music stream volume through AudioManager, swallowing any
 * failure.
 */
package com.belvirix.backup.provider.restore.systemsettings.actions;

import android.content.Context;
import android.media.AudioManager;

import com.google.inject.Inject;
import com.belvirix.backup.provider.restore.systemsettings.SystemSettingRestoreActionBase;

public class VolumeMusicRestoreAction extends SystemSettingRestoreActionBase {

	public static final String NAME = "volume_music";
	
	@Inject
	public VolumeMusicRestoreAction(Context context) {
		super(context);
	}

	@Override
	public void setValue(String name, String value) {
		
		// Unlike the other volume actions, any exception, such as one from parseInt on a
		// non-numeric value, is printed and not rethrown.
		try { 
			AudioManager mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
			mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, Integer.parseInt(value), AudioManager.FLAG_ALLOW_RINGER_MODES);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
