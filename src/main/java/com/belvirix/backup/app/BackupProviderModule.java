/*
 * Registers the backup providers with the dependency container, keyed by each provider's EntryType
 * ENTRY_ID, so other code can look a provider up by entry type. Which providers go in depends on
 * checks made while the bindings are prepared: the device model, the Android release, and whether
 * the app holds WRITE_APN_SETTINGS. When it does, a trial insert check against the telephony
 * carriers table picks which APN providers are bound. Each addBinding pairs a key with a provider
 * class, and the container builds the instances later.
 */
package com.belvirix.backup.app;

import android.content.Context;
import android.os.Build;

import com.belvirix.android.content.ContentInsertSupported;
import com.belvirix.android.content.DefaultContentResolver;
import com.belvirix.android.content.Telephony;
import com.belvirix.android.os.Models;
import com.belvirix.android.os.PackageInformation;
import com.belvirix.android.os.Versions;
import com.belvirix.backup.imagefile.EntryType;
import com.belvirix.backup.provider.backup.AccountSyncSettingsBackupProvider;
import com.belvirix.backup.provider.backup.ApplicationCustomDataBackupProvider;
import com.belvirix.backup.provider.backup.ApplicationDownloadedBackupProvider;
import com.belvirix.backup.provider.backup.ApplicationPreInstalledBackupProvider;
import com.belvirix.backup.provider.backup.ApplicationSettingsDownloadedBackupProvider;
import com.belvirix.backup.provider.backup.ApplicationSettingsHomeBackupProvider;
import com.belvirix.backup.provider.backup.ApplicationSettingsPreInstalledBackupProvider;
import com.belvirix.backup.provider.backup.ApplicationSettingsSystemAppsBackupProvider;
import com.belvirix.backup.provider.backup.BookmarksBackupProvider;
import com.belvirix.backup.provider.backup.BrowserBackupProvider;
import com.belvirix.backup.provider.backup.CalendarBackupProvider;
import com.belvirix.backup.provider.backup.CalendarsContractsBackupProvider;
import com.belvirix.backup.provider.backup.CallLogBackupProvider;
import com.belvirix.backup.provider.backup.ContactsContractBackupProvider;
import com.belvirix.backup.provider.backup.GoogleAccountBackupProvider;
import com.belvirix.backup.provider.backup.HomeScreenBackupProvider;
import com.belvirix.backup.provider.backup.IBackupProvider;
import com.belvirix.backup.provider.backup.LgeExtensionContactsBackupProvider;
import com.belvirix.backup.provider.backup.LgeMemoBackupProvider;
import com.belvirix.backup.provider.backup.LgeMemoMediaImageBackupProvider;
import com.belvirix.backup.provider.backup.LgeMessagingBackupProvider;
import com.belvirix.backup.provider.backup.LgeMessagingWithAttachmentStarBackupProvider;
import com.belvirix.backup.provider.backup.LgeRichNoteBackupProvider;
import com.belvirix.backup.provider.backup.LgeRichNoteMediaAudioBackupProvider;
import com.belvirix.backup.provider.backup.LocaleBackupProvider;
import com.belvirix.backup.provider.backup.MediaAudioBackupProvider;
import com.belvirix.backup.provider.backup.MediaImagesBackupProvider;
import com.belvirix.backup.provider.backup.MediaVideoBackupProvider;
import com.belvirix.backup.provider.backup.MessagePackageBackupProvider;
import com.belvirix.backup.provider.backup.MessageSpamSettingsBackupProvider;
import com.belvirix.backup.provider.backup.MmsBackupProvider;
import com.belvirix.backup.provider.backup.RingtonesBackupProvider;
import com.belvirix.backup.provider.backup.SmsBackupProvider;
import com.belvirix.backup.provider.backup.SystemSettingsBackupProvider;
import com.belvirix.backup.provider.backup.SystemSettingsLegacyApnBackupProvider;
import com.belvirix.backup.provider.backup.SystemSettingsTelephonyCarriersBackupProvider;
import com.belvirix.backup.provider.backup.SystemSettingsTelephonyPreferredApnBackupProvider;
import com.belvirix.backup.provider.backup.TimeZoneBackupProvider;
import com.belvirix.backup.provider.backup.WallpaperBackupProvider;
import com.belvirix.backup.provider.backup.WifiSettingsBackupProvider;
import com.belvirix.guice.ContainerModule;
import com.belvirix.guice.binding.IMultiBinderBuilder;

import java.util.logging.Logger;

public class BackupProviderModule extends ContainerModule
{
	/**
	 * Used here only to record which of the two APN provider sets was picked.
	 */
	private final static Logger logger = Logger.getLogger(BackupProviderModule.class.getName());
	
	/**
	 * Needed for the permission check and for the content resolver used by the carriers probe.
	 */
	private final Context context;
	
	public BackupProviderModule(Context context)
	{
		this.context = context;
	}

	@Override
	public void prepareBindings()
	{
		// Every provider below is added to this map from EntryType to IBackupProvider, so the map
		// holds exactly the providers whose conditions passed.
		IMultiBinderBuilder<EntryType, IBackupProvider> multibinder =
			newMultiBinder(EntryType.class, IBackupProvider.class);
		
		// Both contacts providers are skipped together on the model that Models.isModel matches
		// here, so on that model no contacts entry types appear in the map.
		if(!Models.isModel(Models.Lg.DOCOMO))
		{
			multibinder.addBinding(ContactsContractBackupProvider.ENTRY_ID).to(ContactsContractBackupProvider.class);
			multibinder.addBinding(LgeExtensionContactsBackupProvider.ENTRY_ID).to(LgeExtensionContactsBackupProvider.class);
		}
		
		// Exactly one browser provider is bound: BrowserBackupProvider when
		// Versions.isReleaseOrAfter(HONEYCOMB) holds, otherwise BookmarksBackupProvider.
		if(Versions.isReleaseOrAfter(Build.VERSION_CODES.HONEYCOMB))
		{
			multibinder.addBinding(BrowserBackupProvider.ENTRY_ID).to(BrowserBackupProvider.class);
		}
		else
		{
			multibinder.addBinding(BookmarksBackupProvider.ENTRY_ID).to(BookmarksBackupProvider.class);
		}
		
		// From here to the APN check, the messaging, call log, media and system settings providers
		// are bound on every device, whatever its model or release.
		multibinder.addBinding(MessagePackageBackupProvider.ENTRY_ID).to(MessagePackageBackupProvider.class);
		multibinder.addBinding(SmsBackupProvider.ENTRY_ID).to(SmsBackupProvider.class);
		multibinder.addBinding(LgeMessagingBackupProvider.ENTRY_ID).to(LgeMessagingBackupProvider.class);
		multibinder.addBinding(LgeMessagingWithAttachmentStarBackupProvider.ENTRY_ID).to(LgeMessagingWithAttachmentStarBackupProvider.class);
		multibinder.addBinding(MessageSpamSettingsBackupProvider.ENTRY_ID).to(MessageSpamSettingsBackupProvider.class);
		multibinder.addBinding(CallLogBackupProvider.ENTRY_ID).to(CallLogBackupProvider.class);
		multibinder.addBinding(MediaImagesBackupProvider.ENTRY_ID).to(MediaImagesBackupProvider.class);
		multibinder.addBinding(MediaVideoBackupProvider.ENTRY_ID).to(MediaVideoBackupProvider.class);
		multibinder.addBinding(MediaAudioBackupProvider.ENTRY_ID).to(MediaAudioBackupProvider.class);
		multibinder.addBinding(SystemSettingsBackupProvider.ENTRY_ID).to(SystemSettingsBackupProvider.class);
		
		// Without this permission the probe is never run, and none of the three APN providers is
		// bound.
		if (PackageInformation.hasPermission(this.context, "android.permission.WRITE_APN_SETTINGS"))
		{
			// no APN providers are bound when the carriers table cannot be probed
			try
			{
				// The probe wraps the app's own ContentResolver and targets
				// Telephony.Carriers.CONTENT_URI, with the _id and usercreatesetting values set
				// through withValue before the check.
				ContentInsertSupported supported = new ContentInsertSupported(new DefaultContentResolver(this.context.getContentResolver()), Telephony.Carriers.CONTENT_URI);
				// The result picks one of two sets: true binds the preferred APN and carriers
				// pair, false binds only the legacy APN provider, so the legacy provider is never
				// bound alongside the pair.
				boolean supportsCarriersDatabase = supported
						.withValue("_id", "10001")
						.withValue("usercreatesetting", "0")
						.isSupported(true);
				
				if(supportsCarriersDatabase)
				{
					logger.info("Using new Telephony Carries backup providers");
					multibinder.addBinding(SystemSettingsTelephonyPreferredApnBackupProvider.ENTRY_ID).to(SystemSettingsTelephonyPreferredApnBackupProvider.class);
					multibinder.addBinding(SystemSettingsTelephonyCarriersBackupProvider.ENTRY_ID).to(SystemSettingsTelephonyCarriersBackupProvider.class);
				}
				else
				{
					logger.info("Using legacy APN backup providers");
					multibinder.addBinding(SystemSettingsLegacyApnBackupProvider.ENTRY_ID).to(SystemSettingsLegacyApnBackupProvider.class);
				}
			}
			catch(SecurityException ex)
			{
			}
		}
		// Ringtones, time zone, locale, Wi-Fi, accounts, sync settings, wallpaper, home screen and
		// MMS providers are bound without conditions, and they go in even when the APN block above
		// was skipped.
		multibinder.addBinding(RingtonesBackupProvider.ENTRY_ID).to(RingtonesBackupProvider.class);
		multibinder.addBinding(TimeZoneBackupProvider.ENTRY_ID).to(TimeZoneBackupProvider.class);
		multibinder.addBinding(LocaleBackupProvider.ENTRY_ID).to(LocaleBackupProvider.class);
		multibinder.addBinding(WifiSettingsBackupProvider.ENTRY_ID).to(WifiSettingsBackupProvider.class);
		multibinder.addBinding(GoogleAccountBackupProvider.ENTRY_ID).to(GoogleAccountBackupProvider.class);
		multibinder.addBinding(AccountSyncSettingsBackupProvider.ENTRY_ID).to(AccountSyncSettingsBackupProvider.class);
		multibinder.addBinding(WallpaperBackupProvider.ENTRY_ID).to(WallpaperBackupProvider.class);
		multibinder.addBinding(HomeScreenBackupProvider.ENTRY_ID).to(HomeScreenBackupProvider.class);
		multibinder.addBinding(MmsBackupProvider.ENTRY_ID).to(MmsBackupProvider.class);
		
		// Like the browser choice, exactly one calendar provider is bound:
		// CalendarsContractsBackupProvider from ICE_CREAM_SANDWICH on, CalendarBackupProvider
		// before.
		if(Versions.isReleaseOrAfter(Build.VERSION_CODES.ICE_CREAM_SANDWICH))
			multibinder.addBinding(CalendarsContractsBackupProvider.ENTRY_ID).to(CalendarsContractsBackupProvider.class);
		else
			multibinder.addBinding(CalendarBackupProvider.ENTRY_ID).to(CalendarBackupProvider.class);
		
		// Application data is split over several entry types, installed packages by origin here
		// and their settings by group below, so each group can be picked on its own.
		multibinder.addBinding(ApplicationPreInstalledBackupProvider.ENTRY_ID).to(ApplicationPreInstalledBackupProvider.class);
		multibinder.addBinding(ApplicationDownloadedBackupProvider.ENTRY_ID).to(ApplicationDownloadedBackupProvider.class);
		
		multibinder.addBinding(ApplicationSettingsHomeBackupProvider.ENTRY_ID).to(ApplicationSettingsHomeBackupProvider.class);
        multibinder.addBinding(ApplicationSettingsDownloadedBackupProvider.ENTRY_ID).to(ApplicationSettingsDownloadedBackupProvider.class);
        multibinder.addBinding(ApplicationSettingsPreInstalledBackupProvider.ENTRY_ID).to(ApplicationSettingsPreInstalledBackupProvider.class);
        multibinder.addBinding(ApplicationSettingsSystemAppsBackupProvider.ENTRY_ID).to(ApplicationSettingsSystemAppsBackupProvider.class);
		
		// Custom application data has its own entry type, apart from the package and settings
		// groups.
		multibinder.addBinding(ApplicationCustomDataBackupProvider.ENTRY_ID).to(ApplicationCustomDataBackupProvider.class);
		
		// The memo and rich note providers, with their image and audio media, are bound with no
		// model check, unlike the contacts pair at the top.
		multibinder.addBinding(LgeMemoBackupProvider.ENTRY_ID).to(LgeMemoBackupProvider.class);
		multibinder.addBinding(LgeMemoMediaImageBackupProvider.ENTRY_ID).to(LgeMemoMediaImageBackupProvider.class);
		multibinder.addBinding(LgeRichNoteBackupProvider.ENTRY_ID).to(LgeRichNoteBackupProvider.class);
		multibinder.addBinding(LgeRichNoteMediaAudioBackupProvider.ENTRY_ID).to(LgeRichNoteMediaAudioBackupProvider.class);
	}
}
