/*
 * Registers the restore actions for system settings with the dependency container. One action is
 * bound under the name "Default Restore Action", and it is kept apart from the keyed set. The
 * keyed set maps a setting name string to the action class that restores that setting. The keys
 * are Android system setting names, such as the airplane mode, auto time, date and time format,
 * ringer mode and per-stream volume settings. Each action is resolved through injection, so its
 * constructor dependencies come from the container.
 */
package com.belvirix.backup.provider.restore.systemsetting;

import com.google.inject.name.Names;
import com.belvirix.backup.provider.restore.ISystemSettingRestoreAction;
import com.belvirix.backup.provider.restore.systemsettings.actions.AirplaneModeRestoreAction;
import com.belvirix.backup.provider.restore.systemsettings.actions.AutoTimeRestoreAction;
import com.belvirix.backup.provider.restore.systemsettings.actions.DateFormatRestoreAction;
import com.belvirix.backup.provider.restore.systemsettings.actions.DefaultRestoreAction;
import com.belvirix.backup.provider.restore.systemsettings.actions.ModeRingerRestoreAction;
import com.belvirix.backup.provider.restore.systemsettings.actions.TimeFormatRestoreAction;
import com.belvirix.backup.provider.restore.systemsettings.actions.VolumeAlarmRestoreAction;
import com.belvirix.backup.provider.restore.systemsettings.actions.VolumeMusicRestoreAction;
import com.belvirix.backup.provider.restore.systemsettings.actions.VolumeNotificationRestoreAction;
import com.belvirix.backup.provider.restore.systemsettings.actions.VolumeRingRestoreAction;
import com.belvirix.backup.provider.restore.systemsettings.actions.VolumeSystemRestoreAction;
import com.belvirix.backup.provider.restore.systemsettings.actions.VolumeVoiceRestoreAction;
import com.belvirix.guice.ContainerModule;
import com.belvirix.guice.binding.IMultiBinderBuilder;

public class SystemSettingsRestoreActionsModule extends ContainerModule{
   @Override
   public void prepareBindings() {
      // The named annotation is the only thing that tells this binding apart from other
      // ISystemSettingRestoreAction bindings, so code that asks for it must use exactly the same
      // name string.
      addBinding(ISystemSettingRestoreAction.class).annotatedWith(Names.named("Default Restore Action")).to(DefaultRestoreAction.class);
      
      // Every later addBinding call adds one key to this multibinder, so each key should appear
      // only once.
      IMultiBinderBuilder<String, ISystemSettingRestoreAction> multibinder = newMultiBinder(String.class, ISystemSettingRestoreAction.class);
      
      // Each key has to match the system setting name that was saved in the backup, or that
      // setting will not reach its action.
      multibinder.addBinding("airplane_mode_on").to(AirplaneModeRestoreAction.class);
      multibinder.addBinding("auto_time").to(AutoTimeRestoreAction.class);
      multibinder.addBinding("date_format").to(DateFormatRestoreAction.class);
      multibinder.addBinding("mode_ringer").to(ModeRingerRestoreAction.class);
      multibinder.addBinding("time_12_24").to(TimeFormatRestoreAction.class);
      multibinder.addBinding("volume_alarm").to(VolumeAlarmRestoreAction.class);
      multibinder.addBinding("volume_music").to(VolumeMusicRestoreAction.class);
      multibinder.addBinding("volume_notification").to(VolumeNotificationRestoreAction.class);
      multibinder.addBinding("volume_ring").to(VolumeRingRestoreAction.class);
      multibinder.addBinding("volume_system").to(VolumeSystemRestoreAction.class);
      multibinder.addBinding("volume_voice").to(VolumeVoiceRestoreAction.class);
      // NotificationSoundRestoreAction.NAME and NAME_RINGTONE both map to the same class, so its
      // URI check and fallback to internal audio apply to notification sounds and to ringtones.
      // The name passed to setValue decides which of the two settings gets written.
      multibinder.addBinding(NotificationSoundRestoreAction.NAME).to(NotificationSoundRestoreAction.class);
      multibinder.addBinding(NotificationSoundRestoreAction.NAME_RINGTONE).to(NotificationSoundRestoreAction.class);
   }
}
