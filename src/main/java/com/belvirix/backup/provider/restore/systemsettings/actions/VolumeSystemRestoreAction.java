/*
 * Restores volume_system by parsing the value, keeping it in a field, and setting the system
 * stream volume through AudioManager. postRestore only delegates to the base class.
 */
package com.belvirix.backup.provider.restore.systemsettings.actions;

import android.content.Context;
import android.media.AudioManager;

import com.google.inject.Inject;
import com.belvirix.backup.provider.restore.systemsettings.SystemSettingRestoreActionBase;

import java.util.logging.Logger;

public class VolumeSystemRestoreAction extends SystemSettingRestoreActionBase {

	private static final Logger logger = Logger.getLogger(VolumeSystemRestoreAction.class.getName());
	
	public static final String NAME = "volume_system";
	
	/**
	 * Holds the last parsed value after setValue returns; it stays 0 until setValue runs.
	 */
	private int volume;
	
	@Inject
	public VolumeSystemRestoreAction(Context context) {
		super(context);
	}

	@Override
	public void setValue(String name, String value) {
		// Parsing happens before the field is assigned, so a non-numeric value throws and leaves
		// volume unchanged.
		volume = Integer.parseInt(value);
		AudioManager mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		mAudioManager.setStreamVolume(AudioManager.STREAM_SYSTEM, volume, AudioManager.FLAG_ALLOW_RINGER_MODES);
	}

	/**
	 * Only delegates to the base class; the stored volume is not reapplied here.
	 */
	@Override
	public void postRestore() {
		super.postRestore();
	}
	
}
