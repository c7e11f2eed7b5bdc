/*
 * Registers each setting restore action under the setting key it handles, building a String-keyed
 * multibinding of ISystemSettingRestoreAction. Each NAME constant becomes a key, and its class is
 * the implementation injected for that key. DefaultRestoreAction is not bound here.
 */
package com.belvirix.backup.provider.restore.systemsettings.actions;

import com.belvirix.backup.provider.restore.ISystemSettingRestoreAction;
import com.belvirix.guice.ContainerModule;
import com.belvirix.guice.binding.IMultiBinderBuilder;

public class SystemSettingsRestoreActionsModule extends ContainerModule
{
	@Override
	public void prepareBindings()
	{
		IMultiBinderBuilder<String, ISystemSettingRestoreAction> multibinder = newMultiBinder(String.class, ISystemSettingRestoreAction.class);
		multibinder.addBinding(AirplaneModeRestoreAction.NAME).to(AirplaneModeRestoreAction.class);
		multibinder.addBinding(AutoTimeRestoreAction.NAME).to(AutoTimeRestoreAction.class);
		multibinder.addBinding(DateFormatRestoreAction.NAME).to(DateFormatRestoreAction.class);
		multibinder.addBinding(ModeRingerRestoreAction.NAME).to(ModeRingerRestoreAction.class);
		multibinder.addBinding(TimeFormatRestoreAction.NAME).to(TimeFormatRestoreAction.class);
		multibinder.addBinding(VolumeAlarmRestoreAction.NAME).to(VolumeAlarmRestoreAction.class);
		multibinder.addBinding(VolumeMusicRestoreAction.NAME).to(VolumeMusicRestoreAction.class);
		multibinder.addBinding(VolumeNotificationRestoreAction.NAME).to(VolumeNotificationRestoreAction.class);
		multibinder.addBinding(VolumeRingRestoreAction.NAME).to(VolumeRingRestoreAction.class);
		multibinder.addBinding(VolumeSystemRestoreAction.NAME).to(VolumeSystemRestoreAction.class);
		multibinder.addBinding(VolumeVoiceRestoreAction.NAME).to(VolumeVoiceRestoreAction.class);

		multibinder.addBinding(NotificationSoundRestoreAction.NAME).to(NotificationSoundRestoreAction.class);
		// NotificationSoundRestoreAction is bound a second time, under ringtone, because its
		// setValue writes to whichever setting name it is given.
		multibinder.addBinding(NotificationSoundRestoreAction.NAME_RINGTONE).to(NotificationSoundRestoreAction.class);
		multibinder.addBinding(SoundEffectsRestoreAction.NAME).to(SoundEffectsRestoreAction.class);
	}
}
