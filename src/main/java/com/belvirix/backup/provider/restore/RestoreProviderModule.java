/*
 * Builds the table that maps each backed-up entry type to the object that restores it. A single
 * multi-binder keyed by EntryType receives every registration in prepareBindings. Each
 * registration is either a class for the container to build or an object constructed on the spot.
 * Several entry types, among them ContactsContract, CallLogRoot and Mail, get a
 * ValidatingRestoreProvider paired with a Category, retired entry types get an
 * ObsoleteRestoreProvider, and most others map to a dedicated restore class. Three platform-level
 * checks choose between legacy, migrating and current providers for bookmarks, alarms and calendar
 * entries, so the resulting table depends on the device running it. After all entries are
 * registered, a separately built settings-actions module is nested in.
 */
package com.belvirix.backup.provider.restore;

import android.os.Build;

import com.belvirix.android.os.Versions;
import com.belvirix.backup.imagefile.EntryType;
import com.belvirix.backup.index.Category;
import com.belvirix.backup.provider.restore.appsettings.ApplicationSettingsIMAccountsRestoreProvider;
import com.belvirix.backup.provider.restore.appsettings.ApplicationSettingsIMChatsRestoreProvider;
import com.belvirix.backup.provider.restore.appsettings.ApplicationSettingsIMContactsBlockedRestoreProvider;
import com.belvirix.backup.provider.restore.appsettings.ApplicationSettingsIMContactsRestoreProvider;
import com.belvirix.backup.provider.restore.appsettings.ApplicationSettingsIMMessagesRestoreProvider;
import com.belvirix.backup.provider.restore.appsettings.ApplicationSettingsIMPresenceRestoreProvider;
import com.belvirix.backup.provider.restore.appsettings.ApplicationSettingsIMProviderSettingsRestoreProvider;
import com.belvirix.backup.provider.restore.appsettings.ApplicationSettingsIMProvidersAccountRestoreProvider;
import com.belvirix.backup.provider.restore.appsettings.ApplicationSettingsIMProvidersRestoreProvider;
import com.belvirix.backup.provider.restore.appsettings.ApplicationSettingsIMSessionCookiesRestoreProvider;
import com.belvirix.backup.provider.restore.appsettings.ApplicationSettingsRestoreProvider;
import com.belvirix.backup.provider.restore.calendar.CalendarAlertsRestoreProvider;
import com.belvirix.backup.provider.restore.calendar.CalendarAttendeesRestoreProvider;
import com.belvirix.backup.provider.restore.calendar.CalendarEventRestoreProvider;
import com.belvirix.backup.provider.restore.calendar.CalendarFacebooksRestoreProvider;
import com.belvirix.backup.provider.restore.calendar.CalendarMapsRestoreProvider;
import com.belvirix.backup.provider.restore.calendar.CalendarRemindersRestoreProvider;
import com.belvirix.backup.provider.restore.calendar.CalendarRestoreProvider;
import com.belvirix.backup.provider.restore.calendar.CalendarsRestoreProvider;
import com.belvirix.backup.provider.restore.calendarcontract.CalendarContractAlertsRestoreProvider;
import com.belvirix.backup.provider.restore.calendarcontract.CalendarContractAttendeesRestoreProvider;
import com.belvirix.backup.provider.restore.calendarcontract.CalendarContractCalendarsRestoreProvider;
import com.belvirix.backup.provider.restore.calendarcontract.CalendarContractEventsRestoreProvider;
import com.belvirix.backup.provider.restore.calendarcontract.CalendarContractRemindersRestoreProvider;
import com.belvirix.backup.provider.restore.calendarcontract.CalendarsContractRestoreProvider;
import com.belvirix.backup.provider.restore.calendarmigrate.CalendarAlertsToCalendarContractAlertsMigratingRestoreProvider;
import com.belvirix.backup.provider.restore.calendarmigrate.CalendarAttendeesToCalendarContractAttendeesMigratingRestoreProvider;
import com.belvirix.backup.provider.restore.calendarmigrate.CalendarEventToCalendarContractEventMigratingRestoreProvider;
import com.belvirix.backup.provider.restore.calendarmigrate.CalendarRemindersToCalendarContractRemindersMigratingRestoreProvider;
import com.belvirix.backup.provider.restore.calendarmigrate.CalendarToCalendarContractMigratingRestoreProvider;
import com.belvirix.backup.provider.restore.contactscontract.ContactsContactDataRestoreProvider;
import com.belvirix.backup.provider.restore.contactscontract.ContactsContactGroupsRestoreProvider;
import com.belvirix.backup.provider.restore.contactscontract.ContactsContactRawContactRestoreProvider;
import com.belvirix.backup.provider.restore.contactscontract.ContactsContactSettingsRestoreProvider;
import com.belvirix.backup.provider.restore.contactscontract.ContactsContractContactRestoreProvider;
import com.belvirix.backup.provider.restore.file.FileRestoreProviderApplication;
import com.belvirix.backup.provider.restore.file.FileRestoreProviderApplicationCustomData;
import com.belvirix.backup.provider.restore.file.FileRestoreProviderApplicationDownloaded;
import com.belvirix.backup.provider.restore.file.FileRestoreProviderApplicationDownloadedSettings;
import com.belvirix.backup.provider.restore.file.FileRestoreProviderApplicationHomeSettings;
import com.belvirix.backup.provider.restore.file.FileRestoreProviderApplicationPreInstalled;
import com.belvirix.backup.provider.restore.file.FileRestoreProviderApplicationPreInstalledSettings;
import com.belvirix.backup.provider.restore.file.FileRestoreProviderApplicationSettings;
import com.belvirix.backup.provider.restore.file.FileRestoreProviderApplicationSystemAppSettings;
import com.belvirix.backup.provider.restore.file.FileRestoreProviderAudio;
import com.belvirix.backup.provider.restore.file.FileRestoreProviderDeviceLockGesture;
import com.belvirix.backup.provider.restore.file.FileRestoreProviderDeviceLockPassword;
import com.belvirix.backup.provider.restore.file.FileRestoreProviderGoogleAccount;
import com.belvirix.backup.provider.restore.file.FileRestoreProviderHtcApplicationSettings;
import com.belvirix.backup.provider.restore.file.FileRestoreProviderImage;
import com.belvirix.backup.provider.restore.file.FileRestoreProviderLgeCityList;
import com.belvirix.backup.provider.restore.file.FileRestoreProviderLgeMemoImage;
import com.belvirix.backup.provider.restore.file.FileRestoreProviderLgeMessagingWithAttachmentStar;
import com.belvirix.backup.provider.restore.file.FileRestoreProviderLgeRichNoteAudio;
import com.belvirix.backup.provider.restore.file.FileRestoreProviderLgeWorldList;
import com.belvirix.backup.provider.restore.file.FileRestoreProviderMail;
import com.belvirix.backup.provider.restore.file.FileRestoreProviderMessagePackage;
import com.belvirix.backup.provider.restore.file.FileRestoreProviderMms;
import com.belvirix.backup.provider.restore.file.FileRestoreProviderSpriteFolder;
import com.belvirix.backup.provider.restore.file.FileRestoreProviderVideo;
import com.belvirix.backup.provider.restore.file.FileRestoreProviderWallpaper;
import com.belvirix.backup.provider.restore.file.FileRestoreProviderWallpaperLegacy;
import com.belvirix.backup.provider.restore.file.FileRestoreProviderWallpaperLive;
import com.belvirix.backup.provider.restore.file.FileRestoreProviderWallpaperLiveJB;
import com.belvirix.backup.provider.restore.file.FileRestoreProviderWallpaperLiveLegacy;
import com.belvirix.backup.provider.restore.file.FileRestoreProviderWidgetsXML;
import com.belvirix.backup.provider.restore.file.FileRestoreProviderWidgetsXMLJB;
import com.belvirix.backup.provider.restore.file.FileRestoreProviderWidgetsXMLLegacy;
import com.belvirix.backup.provider.restore.file.FileRestoreProviderWifiSettings;
import com.belvirix.backup.provider.restore.htc.HtcApplicationSettingsFootprintsCategoryRestoreProvider;
import com.belvirix.backup.provider.restore.htc.HtcApplicationSettingsFootprintsFootprintRestoreProvider;
import com.belvirix.backup.provider.restore.htc.HtcApplicationSettingsPlurksAccountsRestoreProvider;
import com.belvirix.backup.provider.restore.htc.HtcApplicationSettingsPlurksPlurksRestoreProvider;
import com.belvirix.backup.provider.restore.htc.HtcApplicationSettingsPlurksPrefsRestoreProvider;
import com.belvirix.backup.provider.restore.htc.HtcApplicationSettingsPlurksResponsesRestoreProvider;
import com.belvirix.backup.provider.restore.htc.HtcApplicationSettingsPlurksUsersRestoreProvider;
import com.belvirix.backup.provider.restore.htc.HtcApplicationSettingsTwitterTweetAccountsRestoreProvider;
import com.belvirix.backup.provider.restore.htc.HtcLauncherFavoritesRestoreProvider;
import com.belvirix.backup.provider.restore.htc.HtcLauncherWidgetItemTypesRestoreProvider;
import com.belvirix.backup.provider.restore.htc.HtcLauncherWidgetWorkspacesRestoreProvider;
import com.belvirix.backup.provider.restore.htc.HtcWidgetStockQuotesRestoreProvider;
import com.belvirix.backup.provider.restore.htc.HtcWidgetStockSettingsRestoreProvider;
import com.belvirix.backup.provider.restore.lge.LgeCalendarMemosRestoreProvider;
import com.belvirix.backup.provider.restore.lge.LgeCallLogRestoreProvider;
import com.belvirix.backup.provider.restore.lge.LgeExtensionContactsGroupMembersRestoreProvider;
import com.belvirix.backup.provider.restore.lge.LgeExtensionContactsGroupRestoreProvider;
import com.belvirix.backup.provider.restore.lge.alarms.LgAlarmsCalcusRestoreProvider;
import com.belvirix.backup.provider.restore.lge.alarms.LgAlarmsCitiesRestoreProvider;
import com.belvirix.backup.provider.restore.lge.alarms.LgAlarmsRestoreProvider;
import com.belvirix.backup.provider.restore.lge.applications.LgeAppMenuInfoAppDownloadInfosRestoreProvider;
import com.belvirix.backup.provider.restore.lge.applications.LgeAppMenuInfoAppPageChildInfosRestoreProvider;
import com.belvirix.backup.provider.restore.lge.applications.LgeAppMenuInfoApplicationInfoRestoreProvider;
import com.belvirix.backup.provider.restore.lge.applications.LgeAppMenuInfoCategoryInfoRestoreProvider;
import com.belvirix.backup.provider.restore.lge.applications.LgeAppMenuInfoSlideGroupInfoRestoreProvider;
import com.belvirix.backup.provider.restore.lge.applications.LgeMemoDeleteRestoreProvider;
import com.belvirix.backup.provider.restore.lge.applications.LgeMemoMediaImageRestoreProvider;
import com.belvirix.backup.provider.restore.lge.applications.LgeMemoRestoreProvider;
import com.belvirix.backup.provider.restore.lge.applications.LgeRichNoteMediaAudioRestoreProvider;
import com.belvirix.backup.provider.restore.lge.applications.LgeRichNoteRestoreProvider;
import com.belvirix.backup.provider.restore.lge.launcher.LgeLauncherScenesLegacyRestoreProvider;
import com.belvirix.backup.provider.restore.lge.launcher.LgeLauncherScenesRestoreProvider;
import com.belvirix.backup.provider.restore.lge.launcher.LgeLauncherWorkspaceInfoRestoreProvider;
import com.belvirix.backup.provider.restore.lge.messaging.LgeMessagingDeleteSmsRestoreProvider;
import com.belvirix.backup.provider.restore.lge.messaging.LgeMessagingMsgRestoreProvider;
import com.belvirix.backup.provider.restore.mail.MailAccountsRestoreProvider;
import com.belvirix.backup.provider.restore.mail.MailAllMessagesRestoreProvider;
import com.belvirix.backup.provider.restore.mail.MailAllPartsRestoreProvider;
import com.belvirix.backup.provider.restore.mail.MailAllSummaryRestoreProvider;
import com.belvirix.backup.provider.restore.mail.MailAllUnreadMailRestoreProvider;
import com.belvirix.backup.provider.restore.mail.MailEmailHistoryRestoreProvider;
import com.belvirix.backup.provider.restore.mail.MailMailboxsRestoreProvider;
import com.belvirix.backup.provider.restore.mail.MailMeetingMsgRestoreProvider;
import com.belvirix.backup.provider.restore.mail.MailMessageIdsRestoreProvider;
import com.belvirix.backup.provider.restore.mail.MailMessagesRestoreProvider;
import com.belvirix.backup.provider.restore.mail.MailMessagesSummaryRestoreProvider;
import com.belvirix.backup.provider.restore.mail.MailPartsRestoreProvider;
import com.belvirix.backup.provider.restore.mail.MailProviderSettingsRestoreProvider;
import com.belvirix.backup.provider.restore.mail.MailProvidersRestoreProvider;
import com.belvirix.backup.provider.restore.media.MediaAudioExternalRestoreProvider;
import com.belvirix.backup.provider.restore.media.MediaAudioInternalRestoreProvider;
import com.belvirix.backup.provider.restore.media.MediaAudioPlaylistsMembersRestoreProvider;
import com.belvirix.backup.provider.restore.media.MediaAudioPlaylistsRestoreProvider;
import com.belvirix.backup.provider.restore.media.MediaAudioRestoreProviderBase;
import com.belvirix.backup.provider.restore.media.MediaImagesExternalRestoreProvider;
import com.belvirix.backup.provider.restore.media.MediaImagesInternalRestoreProvider;
import com.belvirix.backup.provider.restore.media.MediaImagesRestoreProviderBase;
import com.belvirix.backup.provider.restore.media.MediaVideoExternalRestoreProvider;
import com.belvirix.backup.provider.restore.media.MediaVideoInternalRestoreProvider;
import com.belvirix.backup.provider.restore.media.MediaVideoRestoreProviderBase;
import com.belvirix.backup.provider.restore.systemsettings.AccountSyncSettingsRestoreProvider;
import com.belvirix.backup.provider.restore.systemsettings.AlarmsRestoreProvider;
import com.belvirix.backup.provider.restore.systemsettings.ExternalRingtoneNotificationRestoreProvider;
import com.belvirix.backup.provider.restore.systemsettings.RingtoneRestoreProvider;
import com.belvirix.backup.provider.restore.systemsettings.SystemSettingsRestoreProvider;
import com.belvirix.backup.provider.restore.systemsettings.SystemSettingsSecureRestoreProvider;
import com.belvirix.backup.provider.restore.systemsettings.TimeZoneRestoreProvider;
import com.belvirix.backup.provider.restore.systemsettings.UserDictionaryRestoreProvider;
import com.belvirix.backup.provider.restore.systemsettings.WifiSettingsRestoreProvider;
import com.belvirix.backup.provider.restore.systemsettings.actions.SystemSettingsRestoreActionsModule;
import com.belvirix.guice.ContainerModule;
import com.belvirix.guice.binding.IMultiBinderBuilder;

/**
 * Holds no restore logic of its own: it is a ContainerModule whose only work is registering
 * restore providers when prepareBindings runs, plus one nested module kept in a field. An entry
 * type that is never passed to addBinding here gets no provider from this module.
 */
public class RestoreProviderModule extends ContainerModule {

	/**
	 * Constructed together with this module rather than inside prepareBindings, and handed over
	 * only in the last step of prepareBindings through addModule. It is package-private, so code
	 * in this package can reach the same instance.
	 */
	SystemSettingsRestoreActionsModule systemSettingsRestoreActionModule = new SystemSettingsRestoreActionsModule();

	/**
	 * Runs the whole registration in one pass: create the builder, add every entry type's
	 * provider, then nest the actions module. Three Versions checks inside make the outcome depend
	 * on the running device's platform level, so two devices can end up with different providers
	 * under the same EntryType key.
	 */
	@Override
	public void prepareBindings() {
		// One builder serves the whole method, with EntryType keys and IRestoreProvider values.
		// Every ENTRY_ID constant below is passed where an EntryType is taken, so a class's
		// ENTRY_ID and a literal such as EntryType.Contacts are keys of the same kind. Two
		// registration forms follow: to names a class for the container to create, while
		// toInstance hands over an object built right here while this method runs.
		IMultiBinderBuilder<EntryType, IRestoreProvider> multibinder = newMultiBinder(
				EntryType.class, IRestoreProvider.class);

		/* File restore providers */
		multibinder.addBinding(FileRestoreProviderDeviceLockGesture.ENTRY_ID).to(FileRestoreProviderDeviceLockGesture.class);
		// File-backed entries for device lock data, two list files, Wi-Fi settings and an account
		// file. In this group each key is the ENTRY_ID of the very class it is bound to.
		multibinder.addBinding(FileRestoreProviderDeviceLockPassword.ENTRY_ID).to(FileRestoreProviderDeviceLockPassword.class);
		multibinder.addBinding(FileRestoreProviderLgeCityList.ENTRY_ID).to(FileRestoreProviderLgeCityList.class);
		multibinder.addBinding(FileRestoreProviderLgeWorldList.ENTRY_ID).to(FileRestoreProviderLgeWorldList.class);
		multibinder.addBinding(FileRestoreProviderWifiSettings.ENTRY_ID).to(FileRestoreProviderWifiSettings.class);
		multibinder.addBinding(FileRestoreProviderWifiSettings.ENTRY_ID).to(FileRestoreProviderWifiSettings.class);
		multibinder.addBinding(FileRestoreProviderGoogleAccount.ENTRY_ID).to(FileRestoreProviderGoogleAccount.class);

		// obsolete
		multibinder.addBinding(EntryType.Contacts).toInstance(
				new ObsoleteRestoreProvider(Category.Contacts, EntryType.Contacts, false));
		// Contacts and the legacy contact tables from ContactsPeople through ContactsMyContactCard
		// are each mapped to an ObsoleteRestoreProvider given Category.Contacts, the entry type it
		// stands in for, and false. Each instance repeats its own key as a constructor argument,
		// so when copying one of these lines, the key and the argument must be changed together.
		multibinder.addBinding(EntryType.ContactsPeople).toInstance(
				new ObsoleteRestoreProvider(Category.Contacts,
						EntryType.ContactsPeople, false));
		multibinder.addBinding(EntryType.ContactsPhone).toInstance(
				new ObsoleteRestoreProvider(Category.Contacts, EntryType.ContactsPhone,
						false));
		multibinder.addBinding(EntryType.ContactsContactMethod).toInstance(
				new ObsoleteRestoreProvider(Category.Contacts,
						EntryType.ContactsContactMethod, false));
		multibinder.addBinding(EntryType.ContactsOrganization).toInstance(
				new ObsoleteRestoreProvider(Category.Contacts,
						EntryType.ContactsOrganization, false));
		multibinder.addBinding(EntryType.ContactsGroup).toInstance(
				new ObsoleteRestoreProvider(Category.Contacts, EntryType.ContactsGroup,
						false));
		multibinder.addBinding(EntryType.ContactsGroupMembership).toInstance(
				new ObsoleteRestoreProvider(Category.Contacts,
						EntryType.ContactsGroupMembership, false));
		multibinder.addBinding(EntryType.ContactsPhoto).toInstance(
				new ObsoleteRestoreProvider(Category.Contacts, EntryType.ContactsPhoto,
						false));
		multibinder.addBinding(EntryType.ContactsEventMap).toInstance(
				new ObsoleteRestoreProvider(Category.Contacts, EntryType.ContactsEventMap,
						false));
		multibinder.addBinding(EntryType.ContactsSocialNetworkMap).toInstance(
				new ObsoleteRestoreProvider(Category.Contacts,
						EntryType.ContactsSocialNetworkMap, false));
		multibinder.addBinding(EntryType.ContactsMyContactCard).toInstance(
				new ObsoleteRestoreProvider(Category.Contacts,
						EntryType.ContactsMyContactCard, false));

		// The ContactsContract entry itself is served by a ValidatingRestoreProvider under
		// Category.Contacts, while the contact, raw contact, groups, data and settings entries
		// below map to their own classes. The same shape recurs for call logs, media, mail, and
		// application and instant-messaging settings: a validating instance for a top-level key,
		// followed by dedicated providers.
		multibinder.addBinding(EntryType.ContactsContract).toInstance(
				new ValidatingRestoreProvider(Category.Contacts, EntryType.ContactsContract));
		multibinder.addBinding(ContactsContractContactRestoreProvider.ENTRY_ID).to(
				ContactsContractContactRestoreProvider.class);
		multibinder.addBinding(ContactsContactRawContactRestoreProvider.ENTRY_ID).to(
				ContactsContactRawContactRestoreProvider.class);
		multibinder.addBinding(ContactsContactGroupsRestoreProvider.ENTRY_ID).to(
				ContactsContactGroupsRestoreProvider.class);
		multibinder.addBinding(ContactsContactDataRestoreProvider.ENTRY_ID).to(
				ContactsContactDataRestoreProvider.class);
		multibinder.addBinding(ContactsContactSettingsRestoreProvider.ENTRY_ID).to(
				ContactsContactSettingsRestoreProvider.class);
		multibinder.addBinding(LgeExtensionContactsGroupRestoreProvider.ENTRY_ID).to(
				LgeExtensionContactsGroupRestoreProvider.class);
		multibinder.addBinding(LgeExtensionContactsGroupMembersRestoreProvider.ENTRY_ID)
				.to(LgeExtensionContactsGroupMembersRestoreProvider.class);

		// First platform split. When Versions.isReleaseOrAfter(Build.VERSION_CODES.HONEYCOMB)
		// returns true, the old Bookmarks key goes to a migrating provider, the old Searches key
		// is retired, and three Browser keys get providers. Otherwise only the two old keys are
		// bound, each to its own class, and the Browser keys get no binding in this module.
		// Example: an archive entry keyed by BookmarksRestoreProvider.ENTRY_ID is handled by
		// BookmarksToBrowserBookmarksMigratingRestoreProvider where the check passes, and by
		// BookmarksRestoreProvider where it fails.
		if (Versions.isReleaseOrAfter(Build.VERSION_CODES.HONEYCOMB)) {
			// BookmarksRestoreProvider supplies only the key here; the object bound is the
			// migrating class. The Bookmarks, Searches and Browser classes carry no import, so
			// they resolve from this same package.
			multibinder.addBinding(BookmarksRestoreProvider.ENTRY_ID).to(
					BookmarksToBrowserBookmarksMigratingRestoreProvider.class);
			// The Searches key keeps a binding in this branch, but only as an
			// ObsoleteRestoreProvider under Category.Bookmarks, so the key is registered on both
			// sides of the check.
			multibinder.addBinding(SearchesRestoreProvider.ENTRY_ID).toInstance(
					new ObsoleteRestoreProvider(Category.Bookmarks,
							SearchesRestoreProvider.ENTRY_ID, false));
			// The three Browser keys are registered only in this branch.
			multibinder.addBinding(BrowserBookmarksRestoreProvider.ENTRY_ID).to(
					BrowserBookmarksRestoreProvider.class);
			multibinder.addBinding(BrowserHistoryRestoreProvider.ENTRY_ID).to(
					BrowserHistoryRestoreProvider.class);
			multibinder.addBinding(BrowserSearchesRestoreProvider.ENTRY_ID).to(
					BrowserSearchesRestoreProvider.class);
		} else {
			// Devices failing the check restore bookmarks and searches with the classes that own
			// the keys, the same pairing used for most entries in this method.
			multibinder.addBinding(BookmarksRestoreProvider.ENTRY_ID).to(
					BookmarksRestoreProvider.class);
			multibinder.addBinding(SearchesRestoreProvider.ENTRY_ID).to(
					SearchesRestoreProvider.class);
		}

		multibinder.addBinding(FileRestoreProviderMessagePackage.ENTRY_ID).to(
				FileRestoreProviderMessagePackage.class);

		// Messaging block. SmsRestoreProvider, like the MMS providers further down, resolves from
		// this package; the spam, message, deleted-message and attachment-file entries sit
		// alongside it.
		multibinder.addBinding(SmsRestoreProvider.ENTRY_ID).to(
				SmsRestoreProvider.class);
		// MmsSmsSpam is keyed by an EntryType literal and served by a ValidatingRestoreProvider
		// under Category.Sms, while the spam number and spam string entries below get dedicated
		// classes.
		multibinder.addBinding(EntryType.MmsSmsSpam).toInstance(
				new ValidatingRestoreProvider(Category.Sms, EntryType.MmsSmsSpam));
		multibinder.addBinding(LgeMessagingMsgRestoreProvider.ENTRY_ID).to(
				LgeMessagingMsgRestoreProvider.class);
		multibinder.addBinding(LgeMessagingDeleteSmsRestoreProvider.ENTRY_ID).to(
				LgeMessagingDeleteSmsRestoreProvider.class);
		multibinder.addBinding(FileRestoreProviderLgeMessagingWithAttachmentStar.ENTRY_ID).to(
				FileRestoreProviderLgeMessagingWithAttachmentStar.class);
		multibinder.addBinding(MessageSpamNumberRestoreProvider.ENTRY_ID).to(
				MessageSpamNumberRestoreProvider.class);
		multibinder.addBinding(MessageSpamStringRestoreProvider.ENTRY_ID).to(
				MessageSpamStringRestoreProvider.class);

		// Call logs: CallLogRoot gets a validating instance under Category.CallLogs. Current and
		// legacy call-log providers follow, then a retired placeholder and one more call-log
		// entry. CallLogRestoreProvider and CallLogLegacyRestoreProvider are both registered
		// unconditionally, unlike the bookmark and calendar pairs, so no platform check chooses
		// between them here.
		multibinder.addBinding(EntryType.CallLogRoot).toInstance(
				new ValidatingRestoreProvider(Category.CallLogs, EntryType.CallLogRoot));
		multibinder.addBinding(CallLogRestoreProvider.ENTRY_ID).to(
				CallLogRestoreProvider.class);
		multibinder.addBinding(CallLogLegacyRestoreProvider.ENTRY_ID).to(
				CallLogLegacyRestoreProvider.class);
		// CallLogsPlaceholder stays registered, as an ObsoleteRestoreProvider, so its key is still
		// present in the builder.
		multibinder.addBinding(EntryType.CallLogsPlaceholder).toInstance(
				new ObsoleteRestoreProvider(Category.CallLogs,
						EntryType.CallLogsPlaceholder, false));

		// The key here is an EntryType literal, not the class's ENTRY_ID, so it does not follow
		// any change made inside LgeCallLogRestoreProvider.
		multibinder.addBinding(EntryType.LgeCallLog).to(
				LgeCallLogRestoreProvider.class);

		// Images, video and audio each follow one pattern. The Base class's ENTRY_ID gets a
		// ValidatingRestoreProvider under that medium's Category, then come External and Internal
		// providers, then a file provider. The three Base classes only lend their key; none of
		// them is bound as a provider in this method.
		multibinder.addBinding(MediaImagesRestoreProviderBase.ENTRY_ID).toInstance(
				new ValidatingRestoreProvider(Category.Photos,
						MediaImagesRestoreProviderBase.ENTRY_ID));
		multibinder.addBinding(MediaImagesExternalRestoreProvider.ENTRY_ID).to(
				MediaImagesExternalRestoreProvider.class);
		multibinder.addBinding(MediaImagesInternalRestoreProvider.ENTRY_ID).to(
				MediaImagesInternalRestoreProvider.class);
		// Image file content is registered next to the image table providers, so the images block
		// holds both table and file keys.
		multibinder.addBinding(FileRestoreProviderImage.ENTRY_ID).to(
				FileRestoreProviderImage.class);

		multibinder.addBinding(MediaVideoRestoreProviderBase.ENTRY_ID).toInstance(
				new ValidatingRestoreProvider(Category.Video,
						MediaVideoRestoreProviderBase.ENTRY_ID));
		multibinder.addBinding(MediaVideoExternalRestoreProvider.ENTRY_ID).to(
				MediaVideoExternalRestoreProvider.class);
		multibinder.addBinding(MediaVideoInternalRestoreProvider.ENTRY_ID).to(
				MediaVideoInternalRestoreProvider.class);
		multibinder.addBinding(FileRestoreProviderVideo.ENTRY_ID).to(
				FileRestoreProviderVideo.class);

		// Audio repeats the image and video pattern but adds two playlist entries, playlists and
		// playlist members, before its file provider.
		multibinder.addBinding(MediaAudioRestoreProviderBase.ENTRY_ID).toInstance(
				new ValidatingRestoreProvider(Category.Audio,
						MediaAudioRestoreProviderBase.ENTRY_ID));
		multibinder.addBinding(MediaAudioExternalRestoreProvider.ENTRY_ID).to(
				MediaAudioExternalRestoreProvider.class);
		multibinder.addBinding(MediaAudioInternalRestoreProvider.ENTRY_ID).to(
				MediaAudioInternalRestoreProvider.class);
		multibinder.addBinding(MediaAudioPlaylistsRestoreProvider.ENTRY_ID).to(
				MediaAudioPlaylistsRestoreProvider.class);
		multibinder.addBinding(MediaAudioPlaylistsMembersRestoreProvider.ENTRY_ID).to(
				MediaAudioPlaylistsMembersRestoreProvider.class);

		multibinder.addBinding(FileRestoreProviderAudio.ENTRY_ID).to(
				FileRestoreProviderAudio.class);

		// System settings start with the secure and regular settings providers. Next come a
		// validating instance for the SystemSettingsHtcWidgets key, then two stock widget
		// providers bound to their own classes.
		multibinder.addBinding(SystemSettingsSecureRestoreProvider.ENTRY_ID).to(
				SystemSettingsSecureRestoreProvider.class);
		multibinder.addBinding(SystemSettingsRestoreProvider.ENTRY_ID).to(
				SystemSettingsRestoreProvider.class);
		multibinder.addBinding(EntryType.SystemSettingsHtcWidgets).toInstance(
				new ValidatingRestoreProvider(Category.SystemSettings,
						EntryType.SystemSettingsHtcWidgets));
		multibinder.addBinding(HtcWidgetStockQuotesRestoreProvider.ENTRY_ID).to(
				HtcWidgetStockQuotesRestoreProvider.class);
		multibinder.addBinding(HtcWidgetStockSettingsRestoreProvider.ENTRY_ID).to(
				HtcWidgetStockSettingsRestoreProvider.class);
		// Second platform split, using Versions.isAfterRelease rather than isReleaseOrAfter, with
		// GINGERBREAD_MR1 as the reference. When it returns true, the AlarmsRestoreProvider key is
		// kept but answered by an ObsoleteRestoreProvider under Category.SystemSettings; otherwise
		// AlarmsRestoreProvider itself is bound. Either way the key is registered exactly once by
		// this split.
		if (Versions.isAfterRelease(Build.VERSION_CODES.GINGERBREAD_MR1)) {
			multibinder.addBinding(AlarmsRestoreProvider.ENTRY_ID).toInstance(
					new ObsoleteRestoreProvider(Category.SystemSettings,
							AlarmsRestoreProvider.ENTRY_ID, false));
		} else {
			multibinder.addBinding(AlarmsRestoreProvider.ENTRY_ID).to(
					AlarmsRestoreProvider.class);
		}
		// Launcher entries: a favorites provider from this package, plus scenes and workspace-info
		// providers. Their legacy counterparts are bound unconditionally further down, next to
		// DefaultHomeLauncherRestoreProvider.
		multibinder.addBinding(LauncherFavoritesRestoreProvider.ENTRY_ID).to(
				LauncherFavoritesRestoreProvider.class);
		multibinder.addBinding(LgeLauncherScenesRestoreProvider.ENTRY_ID).to(
				LgeLauncherScenesRestoreProvider.class);
		multibinder.addBinding(LgeLauncherWorkspaceInfoRestoreProvider.ENTRY_ID).to(
				LgeLauncherWorkspaceInfoRestoreProvider.class);

		// The newer home-screen, widget XML and wallpaper root entries are validated under
		// Category.Home, whereas the matching Legacy entry types further down use
		// Category.SystemSettings. Moving a line between the two groups therefore also means
		// picking the Category of the group it lands in.
		multibinder.addBinding(EntryType.SystemSettingsHomeScreenNew).toInstance(
				new ValidatingRestoreProvider(Category.Home, EntryType.SystemSettingsHomeScreenNew));

		// Widget XML has two root entries, the New one and its JB variant. Each gets its own
		// validating instance, followed by one file provider per variant in the same order.
		multibinder.addBinding(EntryType.SystemSettingsWidgetsXMLNew).toInstance(
				new ValidatingRestoreProvider(Category.Home, EntryType.SystemSettingsWidgetsXMLNew));
		multibinder.addBinding(EntryType.SystemSettingsWidgetsXMLNewJB).toInstance(
				new ValidatingRestoreProvider(Category.Home, EntryType.SystemSettingsWidgetsXMLNewJB));
		multibinder.addBinding(FileRestoreProviderWidgetsXML.ENTRY_ID).to(
				FileRestoreProviderWidgetsXML.class);
		multibinder.addBinding(FileRestoreProviderWidgetsXMLJB.ENTRY_ID).to(
				FileRestoreProviderWidgetsXMLJB.class);

		// Wallpaper roots: one still wallpaper and two live wallpaper variants, each validated
		// under Category.Home, then three file providers in the same order.
		multibinder.addBinding(EntryType.SystemSettingsWallpaperNew).toInstance(
				new ValidatingRestoreProvider(Category.Home, EntryType.SystemSettingsWallpaperNew));
		multibinder.addBinding(EntryType.SystemSettingsWallpaperLiveNew).toInstance(
				new ValidatingRestoreProvider(Category.Home, EntryType.SystemSettingsWallpaperLiveNew));
		multibinder.addBinding(EntryType.SystemSettingsWallpaperLiveNewJB).toInstance(
				new ValidatingRestoreProvider(Category.Home, EntryType.SystemSettingsWallpaperLiveNewJB));
		multibinder.addBinding(FileRestoreProviderWallpaper.ENTRY_ID).to(
				FileRestoreProviderWallpaper.class);
		multibinder.addBinding(FileRestoreProviderWallpaperLive.ENTRY_ID).to(
				FileRestoreProviderWallpaperLive.class);
		multibinder.addBinding(FileRestoreProviderWallpaperLiveJB.ENTRY_ID).to(
				FileRestoreProviderWallpaperLiveJB.class);
		
		// Application-menu entries for slide groups, categories, application info, page children
		// and download info, each bound to its own class.
		multibinder.addBinding(LgeAppMenuInfoSlideGroupInfoRestoreProvider.ENTRY_ID).to(
				LgeAppMenuInfoSlideGroupInfoRestoreProvider.class);
		multibinder.addBinding(LgeAppMenuInfoCategoryInfoRestoreProvider.ENTRY_ID).to(
				LgeAppMenuInfoCategoryInfoRestoreProvider.class);
		multibinder.addBinding(LgeAppMenuInfoApplicationInfoRestoreProvider.ENTRY_ID).to(
				LgeAppMenuInfoApplicationInfoRestoreProvider.class);
		multibinder.addBinding(LgeAppMenuInfoAppPageChildInfosRestoreProvider.ENTRY_ID).to(
				LgeAppMenuInfoAppPageChildInfosRestoreProvider.class);
		multibinder.addBinding(LgeAppMenuInfoAppDownloadInfosRestoreProvider.ENTRY_ID).to(
				LgeAppMenuInfoAppDownloadInfosRestoreProvider.class);

		// DefaultHomeLauncherRestoreProvider and LauncherFavoritesLegacyRestoreProvider come from
		// this package. Together with the legacy scenes provider, they form the legacy launcher
		// group, bound whatever the platform level.
		multibinder.addBinding(DefaultHomeLauncherRestoreProvider.ENTRY_ID).to(
				DefaultHomeLauncherRestoreProvider.class);
		multibinder.addBinding(LauncherFavoritesLegacyRestoreProvider.ENTRY_ID).to(
				LauncherFavoritesLegacyRestoreProvider.class);
		multibinder.addBinding(LgeLauncherScenesLegacyRestoreProvider.ENTRY_ID).to(
				LgeLauncherScenesLegacyRestoreProvider.class);
		// Each legacy root entry in this stretch, the home-screen one included, is paired with
		// Category.SystemSettings rather than Category.Home.
		multibinder.addBinding(EntryType.SystemSettingsHomeScreenLegacy).toInstance(
				new ValidatingRestoreProvider(Category.SystemSettings,
						EntryType.SystemSettingsHomeScreenLegacy));

		multibinder.addBinding(EntryType.SystemSettingsWidgetsXMLLegacy).toInstance(
				new ValidatingRestoreProvider(Category.SystemSettings,
						EntryType.SystemSettingsWidgetsXMLLegacy));
		multibinder.addBinding(FileRestoreProviderWidgetsXMLLegacy.ENTRY_ID).to(
				FileRestoreProviderWidgetsXMLLegacy.class);

		// Two legacy wallpaper roots, still and live, each get a validating instance, then one
		// file provider each.
		multibinder.addBinding(EntryType.SystemSettingsWallpaperLegacy).toInstance(
				new ValidatingRestoreProvider(Category.SystemSettings,
						EntryType.SystemSettingsWallpaperLegacy));
		multibinder.addBinding(EntryType.SystemSettingsWallpaperLiveLegacy)
				.toInstance(
						new ValidatingRestoreProvider(Category.SystemSettings,
								EntryType.SystemSettingsWallpaperLiveLegacy));
		multibinder.addBinding(FileRestoreProviderWallpaperLegacy.ENTRY_ID).to(
				FileRestoreProviderWallpaperLegacy.class);
		multibinder.addBinding(FileRestoreProviderWallpaperLiveLegacy.ENTRY_ID).to(
				FileRestoreProviderWallpaperLiveLegacy.class);

		// Two retired launcher entries, wallpaper and favorites, stay registered under
		// Category.SystemSettings as ObsoleteRestoreProvider instances, so their keys remain
		// present.
		multibinder.addBinding(EntryType.LgeLauncherWallpaper).toInstance(
				new ObsoleteRestoreProvider(Category.SystemSettings,
						EntryType.LgeLauncherWallpaper, false));
		multibinder.addBinding(EntryType.LgeLauncherFavorites).toInstance(
				new ObsoleteRestoreProvider(Category.SystemSettings,
						EntryType.LgeLauncherFavorites, false));

		// The user dictionary and three more launcher tables, each mapped to its dedicated class.
		multibinder.addBinding(UserDictionaryRestoreProvider.ENTRY_ID).to(
				UserDictionaryRestoreProvider.class);
		multibinder.addBinding(HtcLauncherFavoritesRestoreProvider.ENTRY_ID).to(
				HtcLauncherFavoritesRestoreProvider.class);
		multibinder.addBinding(HtcLauncherWidgetWorkspacesRestoreProvider.ENTRY_ID)
				.to(HtcLauncherWidgetWorkspacesRestoreProvider.class);
		multibinder.addBinding(HtcLauncherWidgetItemTypesRestoreProvider.ENTRY_ID).to(
				HtcLauncherWidgetItemTypesRestoreProvider.class);
		// Gesture and password device-lock roots get validating instances under
		// Category.SystemSettings. The gesture and password file providers were bound at the top
		// of this method under their own ENTRY_IDs.
		multibinder.addBinding(EntryType.SystemSettingsGestureDeviceLock).toInstance(
				new ValidatingRestoreProvider(Category.SystemSettings,
						EntryType.SystemSettingsGestureDeviceLock));
		multibinder.addBinding(EntryType.SystemSettingsPasswordDeviceLock).toInstance(
				new ValidatingRestoreProvider(Category.SystemSettings,
						EntryType.SystemSettingsPasswordDeviceLock));
		// City-list and world-list roots are validated here, while the two list file providers
		// were bound at the top of the method.
		multibinder.addBinding(EntryType.LgeAlarmClityList).toInstance(
				new ValidatingRestoreProvider(Category.SystemSettings,
						EntryType.LgeAlarmClityList));
		multibinder.addBinding(EntryType.LgeAlarmWorldList).toInstance(
				new ValidatingRestoreProvider(Category.SystemSettings,
						EntryType.LgeAlarmWorldList));
		multibinder.addBinding(EntryType.SystemSettingsExternalRingtoneNotification)
				.to(ExternalRingtoneNotificationRestoreProvider.class);

		// Among the ringtone and time-zone entries, only the SystemSettingsRingtones root gets a
		// validating instance. External ringtone notification, ringtone and time zone all use
		// EntryType literals as keys and dedicated classes.
		multibinder.addBinding(EntryType.SystemSettingsRingtones).toInstance(
				new ValidatingRestoreProvider(Category.SystemSettings,
						EntryType.SystemSettingsRingtones));
		multibinder.addBinding(EntryType.SystemSettingsRingtone).to(
				RingtoneRestoreProvider.class);
		multibinder.addBinding(EntryType.SystemSettingsTimeZone).to(
				TimeZoneRestoreProvider.class);
		// Three more alarm entries, keyed by EntryType literals, are bound to their classes
		// regardless of the alarm split above.
		multibinder.addBinding(EntryType.LgeAlarms).to(
				LgAlarmsRestoreProvider.class);
		multibinder.addBinding(EntryType.LgeAlarmsCities).to(
				LgAlarmsCitiesRestoreProvider.class);
		multibinder.addBinding(EntryType.LgeAlarmsCalcus).to(
				LgAlarmsCalcusRestoreProvider.class);
		multibinder.addBinding(AccountSyncSettingsRestoreProvider.ENTRY_ID).to(
				AccountSyncSettingsRestoreProvider.class);
		// The WifiSettingsRestoreProvider class supplies only the key; the entry is served by a
		// ValidatingRestoreProvider under Category.SystemSettings. Wi-Fi file data goes to
		// FileRestoreProviderWifiSettings, bound at the top.
		multibinder.addBinding(WifiSettingsRestoreProvider.ENTRY_ID).toInstance(
				new ValidatingRestoreProvider(Category.SystemSettings,
						WifiSettingsRestoreProvider.ENTRY_ID));

		// MMS table providers for messages, addresses and parts come from this package and are
		// followed by the MMS file provider.
		multibinder.addBinding(MmsRestoreProvider.ENTRY_ID).to(
				MmsRestoreProvider.class);
		multibinder.addBinding(MmsAddrRestoreProvider.ENTRY_ID).to(
				MmsAddrRestoreProvider.class);
		multibinder.addBinding(MmsPartRestoreProvider.ENTRY_ID).to(
				MmsPartRestoreProvider.class);
		multibinder.addBinding(FileRestoreProviderMms.ENTRY_ID).to(
				FileRestoreProviderMms.class);

		// Instant-messaging settings: the ApplicationSettingsIm root is validated under
		// Category.ApplicationSettings. Ten table providers from the appsettings package follow:
		// accounts, chats, contacts, blocked contacts, messages, presence, provider accounts,
		// provider settings, providers and session cookies.
		multibinder.addBinding(EntryType.ApplicationSettingsIm).toInstance(
				new ValidatingRestoreProvider(Category.ApplicationSettings,
						EntryType.ApplicationSettingsIm));
		multibinder.addBinding(ApplicationSettingsIMAccountsRestoreProvider.ENTRY_ID).to(
				ApplicationSettingsIMAccountsRestoreProvider.class);
		multibinder.addBinding(ApplicationSettingsIMChatsRestoreProvider.ENTRY_ID).to(
				ApplicationSettingsIMChatsRestoreProvider.class);
		multibinder.addBinding(ApplicationSettingsIMContactsRestoreProvider.ENTRY_ID).to(
				ApplicationSettingsIMContactsRestoreProvider.class);
		multibinder.addBinding(ApplicationSettingsIMContactsBlockedRestoreProvider.ENTRY_ID).to(
				ApplicationSettingsIMContactsBlockedRestoreProvider.class);
		multibinder.addBinding(ApplicationSettingsIMMessagesRestoreProvider.ENTRY_ID).to(
				ApplicationSettingsIMMessagesRestoreProvider.class);
		multibinder.addBinding(ApplicationSettingsIMPresenceRestoreProvider.ENTRY_ID).to(
				ApplicationSettingsIMPresenceRestoreProvider.class);
		multibinder.addBinding(ApplicationSettingsIMProvidersAccountRestoreProvider.ENTRY_ID).to(
				ApplicationSettingsIMProvidersAccountRestoreProvider.class);
		multibinder.addBinding(ApplicationSettingsIMProviderSettingsRestoreProvider.ENTRY_ID).to(
				ApplicationSettingsIMProviderSettingsRestoreProvider.class);
		multibinder.addBinding(ApplicationSettingsIMProvidersRestoreProvider.ENTRY_ID).to(
				ApplicationSettingsIMProvidersRestoreProvider.class);
		multibinder.addBinding(ApplicationSettingsIMSessionCookiesRestoreProvider.ENTRY_ID).to(
				ApplicationSettingsIMSessionCookiesRestoreProvider.class);
		
		// ApplicationSettingsRestoreProvider only lends its ENTRY_ID, and that key is validated
		// under Category.Applications, not the Category.ApplicationSettings used for the
		// instant-messaging root above. The five file providers after it cover general,
		// downloaded, home, pre-installed and system application settings.
		multibinder.addBinding(ApplicationSettingsRestoreProvider.ENTRY_ID).toInstance(
				new ValidatingRestoreProvider(Category.Applications,
						ApplicationSettingsRestoreProvider.ENTRY_ID));

		multibinder.addBinding(FileRestoreProviderApplicationSettings.ENTRY_ID).to(
				FileRestoreProviderApplicationSettings.class);
		multibinder.addBinding(FileRestoreProviderApplicationDownloadedSettings.ENTRY_ID).to(
				FileRestoreProviderApplicationDownloadedSettings.class);
		multibinder.addBinding(FileRestoreProviderApplicationHomeSettings.ENTRY_ID).to(
				FileRestoreProviderApplicationHomeSettings.class);
		multibinder.addBinding(FileRestoreProviderApplicationPreInstalledSettings.ENTRY_ID).to(
				FileRestoreProviderApplicationPreInstalledSettings.class);
		multibinder.addBinding(FileRestoreProviderApplicationSystemAppSettings.ENTRY_ID).to(
				FileRestoreProviderApplicationSystemAppSettings.class);
		
		// Memo and rich-note roots are validated under Category.ApplicationsPreInstalled. Table,
		// delete and media providers come next, then the memo image and rich-note audio file
		// providers.
		multibinder.addBinding(EntryType.LgMemoRoot).toInstance(
				new ValidatingRestoreProvider(Category.ApplicationsPreInstalled, EntryType.LgMemoRoot));
		multibinder.addBinding(EntryType.LgRichNoteRoot).toInstance(
				new ValidatingRestoreProvider(Category.ApplicationsPreInstalled, EntryType.LgRichNoteRoot));
		multibinder.addBinding(LgeMemoRestoreProvider.ENTRY_ID).to(
				LgeMemoRestoreProvider.class);
		multibinder.addBinding(LgeMemoDeleteRestoreProvider.ENTRY_ID).to(
				LgeMemoDeleteRestoreProvider.class);
		multibinder.addBinding(LgeRichNoteRestoreProvider.ENTRY_ID).to(
				LgeRichNoteRestoreProvider.class);
		multibinder.addBinding(LgeMemoMediaImageRestoreProvider.ENTRY_ID).to(
				LgeMemoMediaImageRestoreProvider.class);
		multibinder.addBinding(LgeRichNoteMediaAudioRestoreProvider.ENTRY_ID).to(
				LgeRichNoteMediaAudioRestoreProvider.class);
		multibinder.addBinding(FileRestoreProviderLgeMemoImage.ENTRY_ID).to(
				FileRestoreProviderLgeMemoImage.class);
		multibinder.addBinding(FileRestoreProviderLgeRichNoteAudio.ENTRY_ID).to(
				FileRestoreProviderLgeRichNoteAudio.class);
		
		// File provider for custom application data; the ApplicationCustomDataRoot key registered
		// just below uses Category.ApplicationsPreInstalled.
		multibinder.addBinding(FileRestoreProviderApplicationCustomData.ENTRY_ID).to(
				FileRestoreProviderApplicationCustomData.class);

		// Application settings roots for pre-installed, downloaded, custom-data and home settings
		// each get a validating instance with its own Category; the home settings root uses
		// Category.Home, like the other home entries.
		multibinder.addBinding(EntryType.ApplicationSettingsPreInstalled).toInstance(
				new ValidatingRestoreProvider(Category.ApplicationsPreInstalled,
						EntryType.ApplicationSettingsPreInstalled));
		multibinder.addBinding(EntryType.ApplicationSettingsDownloaded).toInstance(
				new ValidatingRestoreProvider(Category.ApplicationsDownloaded,
						EntryType.ApplicationSettingsDownloaded));
		multibinder.addBinding(EntryType.ApplicationCustomDataRoot).toInstance(
				new ValidatingRestoreProvider(Category.ApplicationsPreInstalled, EntryType.ApplicationCustomDataRoot));
		multibinder.addBinding(EntryType.ApplicationSettingsHome).toInstance(
				new ValidatingRestoreProvider(Category.Home,
						EntryType.ApplicationSettingsHome));

		// Another application-settings group: the HtcApplicationSettings root is validated under
		// Category.ApplicationSettings, followed by eight table providers and one file provider,
		// each bound to its own class.
		multibinder.addBinding(EntryType.HtcApplicationSettings).toInstance(
				new ValidatingRestoreProvider(Category.ApplicationSettings,
						EntryType.HtcApplicationSettings));
		multibinder.addBinding(HtcApplicationSettingsFootprintsCategoryRestoreProvider.ENTRY_ID).to(
				HtcApplicationSettingsFootprintsCategoryRestoreProvider.class);
		multibinder.addBinding(HtcApplicationSettingsFootprintsFootprintRestoreProvider.ENTRY_ID).to(
				HtcApplicationSettingsFootprintsFootprintRestoreProvider.class);
		multibinder.addBinding(HtcApplicationSettingsPlurksAccountsRestoreProvider.ENTRY_ID).to(
				HtcApplicationSettingsPlurksAccountsRestoreProvider.class);
		multibinder.addBinding(HtcApplicationSettingsPlurksPrefsRestoreProvider.ENTRY_ID).to(
				HtcApplicationSettingsPlurksPrefsRestoreProvider.class);
		multibinder.addBinding(HtcApplicationSettingsPlurksPlurksRestoreProvider.ENTRY_ID).to(
				HtcApplicationSettingsPlurksPlurksRestoreProvider.class);
		multibinder.addBinding(HtcApplicationSettingsPlurksUsersRestoreProvider.ENTRY_ID).to(
				HtcApplicationSettingsPlurksUsersRestoreProvider.class);
		multibinder.addBinding(HtcApplicationSettingsPlurksResponsesRestoreProvider.ENTRY_ID).to(
				HtcApplicationSettingsPlurksResponsesRestoreProvider.class);
		multibinder.addBinding(HtcApplicationSettingsTwitterTweetAccountsRestoreProvider.ENTRY_ID).to(
				HtcApplicationSettingsTwitterTweetAccountsRestoreProvider.class);
		multibinder.addBinding(FileRestoreProviderHtcApplicationSettings.ENTRY_ID).to(
				FileRestoreProviderHtcApplicationSettings.class);

		// Third platform split, on
		// Versions.isReleaseOrAfter(Build.VERSION_CODES.ICE_CREAM_SANDWICH). Both branches
		// register the same fourteen calendar keys and differ only in what serves them. A passing
		// device retires three legacy keys, routes five legacy keys to migrating providers and
		// gives the six contract keys real providers; other devices bind all eight legacy keys to
		// their own classes and retire the six contract keys. Example:
		// CalendarEventRestoreProvider.ENTRY_ID goes to
		// CalendarEventToCalendarContractEventMigratingRestoreProvider when the check passes, and
		// to CalendarEventRestoreProvider when it fails.
		if (Versions.isReleaseOrAfter(Build.VERSION_CODES.ICE_CREAM_SANDWICH)) {
			// These three legacy keys have no migrating counterpart, so they are retired under
			// Category.Calendar.
			multibinder.addBinding(CalendarsRestoreProvider.ENTRY_ID).toInstance(
					new ObsoleteRestoreProvider(Category.Calendar, CalendarsRestoreProvider.ENTRY_ID, false));
			multibinder.addBinding(CalendarMapsRestoreProvider.ENTRY_ID).toInstance(
					new ObsoleteRestoreProvider(Category.Calendar, CalendarMapsRestoreProvider.ENTRY_ID, false));
			multibinder.addBinding(CalendarFacebooksRestoreProvider.ENTRY_ID).toInstance(
					new ObsoleteRestoreProvider(Category.Calendar, CalendarFacebooksRestoreProvider.ENTRY_ID, false));

			// Each of these five keys keeps its legacy ENTRY_ID but is served by a class from the
			// calendarmigrate package, one per legacy table.
			multibinder.addBinding(CalendarRestoreProvider.ENTRY_ID).to(
					CalendarToCalendarContractMigratingRestoreProvider.class);
			multibinder.addBinding(CalendarEventRestoreProvider.ENTRY_ID).to(
					CalendarEventToCalendarContractEventMigratingRestoreProvider.class);
			multibinder.addBinding(CalendarAlertsRestoreProvider.ENTRY_ID).to(
					CalendarAlertsToCalendarContractAlertsMigratingRestoreProvider.class);
			multibinder.addBinding(CalendarAttendeesRestoreProvider.ENTRY_ID).to(
					CalendarAttendeesToCalendarContractAttendeesMigratingRestoreProvider.class);
			multibinder.addBinding(CalendarRemindersRestoreProvider.ENTRY_ID).to(
					CalendarRemindersToCalendarContractRemindersMigratingRestoreProvider.class);

			// Contract calendar entries are bound to their own classes only on devices that pass
			// the check.
			multibinder.addBinding(CalendarsContractRestoreProvider.ENTRY_ID).to(
					CalendarsContractRestoreProvider.class);
			multibinder.addBinding(CalendarContractCalendarsRestoreProvider.ENTRY_ID).to(
					CalendarContractCalendarsRestoreProvider.class);
			multibinder.addBinding(CalendarContractEventsRestoreProvider.ENTRY_ID).to(
					CalendarContractEventsRestoreProvider.class);
			multibinder.addBinding(CalendarContractAlertsRestoreProvider.ENTRY_ID).to(
					CalendarContractAlertsRestoreProvider.class);
			multibinder.addBinding(CalendarContractAttendeesRestoreProvider.ENTRY_ID).to(
					CalendarContractAttendeesRestoreProvider.class);
			multibinder.addBinding(CalendarContractRemindersRestoreProvider.ENTRY_ID).to(
					CalendarContractRemindersRestoreProvider.class);
			
			// The calendar memo key is registered only in this branch; on the other side it has no
			// binding in this module.
			multibinder.addBinding(LgeCalendarMemosRestoreProvider.ENTRY_ID).to(
					LgeCalendarMemosRestoreProvider.class);
		} else {
			// Devices failing the check bind all eight legacy calendar keys to the classes that
			// own them.
			multibinder.addBinding(CalendarRestoreProvider.ENTRY_ID).to(
					CalendarRestoreProvider.class);
			multibinder.addBinding(CalendarsRestoreProvider.ENTRY_ID).to(
					CalendarsRestoreProvider.class);
			multibinder.addBinding(CalendarEventRestoreProvider.ENTRY_ID).to(
					CalendarEventRestoreProvider.class);
			multibinder.addBinding(CalendarAlertsRestoreProvider.ENTRY_ID).to(
					CalendarAlertsRestoreProvider.class);
			multibinder.addBinding(CalendarAttendeesRestoreProvider.ENTRY_ID).to(
					CalendarAttendeesRestoreProvider.class);
			multibinder.addBinding(CalendarRemindersRestoreProvider.ENTRY_ID).to(
					CalendarRemindersRestoreProvider.class);
			multibinder.addBinding(CalendarMapsRestoreProvider.ENTRY_ID).to(
					CalendarMapsRestoreProvider.class);
			multibinder.addBinding(CalendarFacebooksRestoreProvider.ENTRY_ID).to(
					CalendarFacebooksRestoreProvider.class);

			// The six contract keys stay registered on devices failing the check, each as an
			// ObsoleteRestoreProvider under Category.Calendar, mirroring how the passing branch
			// retires legacy-only keys.
			multibinder.addBinding(CalendarsContractRestoreProvider.ENTRY_ID).toInstance(
					new ObsoleteRestoreProvider(Category.Calendar,
							CalendarsContractRestoreProvider.ENTRY_ID, false));
			multibinder.addBinding(CalendarContractCalendarsRestoreProvider.ENTRY_ID).toInstance(
					new ObsoleteRestoreProvider(Category.Calendar,
							CalendarContractCalendarsRestoreProvider.ENTRY_ID, false));
			multibinder.addBinding(CalendarContractEventsRestoreProvider.ENTRY_ID).toInstance(
					new ObsoleteRestoreProvider(Category.Calendar,
							CalendarContractEventsRestoreProvider.ENTRY_ID, false));
			multibinder.addBinding(CalendarContractAlertsRestoreProvider.ENTRY_ID)
					.toInstance(
							new ObsoleteRestoreProvider(Category.Calendar,
									CalendarContractAlertsRestoreProvider.ENTRY_ID, false));
			multibinder.addBinding(CalendarContractAttendeesRestoreProvider.ENTRY_ID)
					.toInstance(
							new ObsoleteRestoreProvider(Category.Calendar,
									CalendarContractAttendeesRestoreProvider.ENTRY_ID, false));
			multibinder.addBinding(CalendarContractRemindersRestoreProvider.ENTRY_ID)
					.toInstance(
							new ObsoleteRestoreProvider(Category.Calendar,
									CalendarContractRemindersRestoreProvider.ENTRY_ID, false));
		}

		// Mail: the Mail root is validated under Category.Mail, then fourteen table providers from
		// the mail package follow, then the mail file provider.
		multibinder.addBinding(EntryType.Mail).toInstance(
				new ValidatingRestoreProvider(Category.Mail, EntryType.Mail));
		multibinder.addBinding(MailProvidersRestoreProvider.ENTRY_ID).to(
				MailProvidersRestoreProvider.class);
		multibinder.addBinding(MailMessagesRestoreProvider.ENTRY_ID).to(
				MailMessagesRestoreProvider.class);
		multibinder.addBinding(MailMailboxsRestoreProvider.ENTRY_ID).to(
				MailMailboxsRestoreProvider.class);
		multibinder.addBinding(MailPartsRestoreProvider.ENTRY_ID).to(
				MailPartsRestoreProvider.class);
		multibinder.addBinding(MailAllUnreadMailRestoreProvider.ENTRY_ID).to(
				MailAllUnreadMailRestoreProvider.class);
		multibinder.addBinding(MailAccountsRestoreProvider.ENTRY_ID).to(
				MailAccountsRestoreProvider.class);
		multibinder.addBinding(MailMessagesSummaryRestoreProvider.ENTRY_ID).to(
				MailMessagesSummaryRestoreProvider.class);
		multibinder.addBinding(MailProviderSettingsRestoreProvider.ENTRY_ID).to(
				MailProviderSettingsRestoreProvider.class);
		multibinder.addBinding(MailAllSummaryRestoreProvider.ENTRY_ID).to(
				MailAllSummaryRestoreProvider.class);
		multibinder.addBinding(MailAllPartsRestoreProvider.ENTRY_ID).to(
				MailAllPartsRestoreProvider.class);
		multibinder.addBinding(MailAllMessagesRestoreProvider.ENTRY_ID).to(
				MailAllMessagesRestoreProvider.class);
		multibinder.addBinding(MailMessageIdsRestoreProvider.ENTRY_ID).to(
				MailMessageIdsRestoreProvider.class);
		multibinder.addBinding(MailEmailHistoryRestoreProvider.ENTRY_ID).to(
				MailEmailHistoryRestoreProvider.class);
		multibinder.addBinding(MailMeetingMsgRestoreProvider.ENTRY_ID).to(
				MailMeetingMsgRestoreProvider.class);
		multibinder.addBinding(FileRestoreProviderMail.ENTRY_ID).to(
				FileRestoreProviderMail.class);

		// Application package roots: the general, pre-installed and downloaded keys are borrowed
		// from classes in this package, each validated under its own Category. Three application
		// file providers follow.
		multibinder.addBinding(ApplicationRestoreProvider.ENTRY_ID).toInstance(
				new ValidatingRestoreProvider(Category.Applications,
						ApplicationRestoreProvider.ENTRY_ID));
		multibinder.addBinding(ApplicationPreInstalledRestoreProvider.ENTRY_ID)
				.toInstance(
						new ValidatingRestoreProvider(Category.ApplicationsPreInstalled,
								ApplicationPreInstalledRestoreProvider.ENTRY_ID));
		multibinder.addBinding(ApplicationDownloadedRestoreProvider.ENTRY_ID).toInstance(
				new ValidatingRestoreProvider(Category.ApplicationsDownloaded,
						ApplicationDownloadedRestoreProvider.ENTRY_ID));

		multibinder.addBinding(FileRestoreProviderApplication.ENTRY_ID).to(
				FileRestoreProviderApplication.class);
		multibinder.addBinding(FileRestoreProviderApplicationDownloaded.ENTRY_ID)
				.to(FileRestoreProviderApplicationDownloaded.class);
		multibinder
				.addBinding(FileRestoreProviderApplicationPreInstalled.ENTRY_ID)
				.to(FileRestoreProviderApplicationPreInstalled.class);

		// Three retired application entries stay registered as ObsoleteRestoreProvider instances
		// under Category.Applications.
		multibinder.addBinding(EntryType.LgeApplicationsAppChildInfo).toInstance(
				new ObsoleteRestoreProvider(Category.Applications,
						EntryType.LgeApplicationsAppChildInfo, false));
		multibinder.addBinding(EntryType.LgeApplicationsAppSlideGroupInfo)
				.toInstance(
						new ObsoleteRestoreProvider(Category.Applications,
								EntryType.LgeApplicationsAppSlideGroupInfo, false));
		multibinder.addBinding(EntryType.LgeApplicationsGroups).toInstance(
				new ObsoleteRestoreProvider(Category.Applications,
						EntryType.LgeApplicationsGroups, false));

		// The sprite folder file provider is the last direct binding, still added before the
		// nested module.
		multibinder.addBinding(FileRestoreProviderSpriteFolder.ENTRY_ID).to(
				FileRestoreProviderSpriteFolder.class);

		// The field's module is nested only after every binding above has been added, making it
		// the final step of prepareBindings.
		addModule(systemSettingsRestoreActionModule);
	}

}
