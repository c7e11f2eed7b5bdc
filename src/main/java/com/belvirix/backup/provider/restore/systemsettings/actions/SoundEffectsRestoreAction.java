/*
 * Restores sound_effects_enabled: the base class handles the value first, then AudioManager loads
 * or unloads the sound effects to match.
 */
package com.belvirix.backup.provider.restore.systemsettings.actions;

import android.content.Context;
import android.media.AudioManager;

import com.google.inject.Inject;
import com.belvirix.backup.provider.restore.systemsettings.SystemSettingRestoreActionBase;

public class SoundEffectsRestoreAction extends SystemSettingRestoreActionBase {

	public static final String NAME = "sound_effects_enabled";
	
	@Inject
	public SoundEffectsRestoreAction(Context context) {
		super(context);
	}

	@Override
	public void setValue(String name, String value) {
		
		super.setValue(name, value);
		
		AudioManager mAudioManager = (AudioManager) this.context.getSystemService(Context.AUDIO_SERVICE);
		// value.equals throws on null; only the exact string "0" unloads, and any other value,
		// such as "1", loads the effects.
		if (value.equals("0")) {
			mAudioManager.unloadSoundEffects();
		} else {
			mAudioManager.loadSoundEffects();
		}
	}

}
