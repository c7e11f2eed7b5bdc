/*
 * Maps each kind of entry in an image file to a fixed integer id, with ids grouped by content area
 * in numeric ranges (1 to 10 for image structure and file payloads, 19 to 29 for contacts, up to
 * 600 to 615 for mail). getValue gives the id to store, and fromOrdinal finds the constant for an
 * id read back. Each id belongs to one constant only, so the round trip always returns the same
 * constant.
 */
package com.belvirix.imagefile;

public enum EntryType {
	/**
	 * The ids in parentheses are what gets stored, so changing one breaks reading of images
	 * written with the old value.
	 */
	ImageHeader(1),
	Index(2),
	EndOfContent(3),
	EndOfImage(4),
	FileImage(5),
	FileVideo(6),
	FileMms(7),
	FileWallpaper(8),
	FileAudio(9),
	EndOfCompressibleContent(10),
	
	/**
	 * Ids 11 to 18 belong to no constant, so fromOrdinal returns null for them.
	 */
	Contacts(19),
	ContactsPeople(20),
	ContactsPhone(21),
	ContactsContactMethod(22),
	ContactsOrganization(23),
	ContactsPhoto(24),
	ContactsGroup(25),
	ContactsGroupMembership(26),
	ContactsEventMap(27),
	ContactsSocialNetworkMap(28),
	ContactsMyContactCard(29),
	
	Bookmarks(30),
	BookmarksSearches(31),
	
	Sms(35),
	
	Mms(40),
	MmsAddr(41),
	MmsPart(42),
	
	CallLogs(50),
	
	MediaImage(55),
	MediaImageExternal(56),
	MediaImageInternal(57),
	MediaVideo(60),
	MediaVideoExternal(61),
	MediaVideoInternal(62),
	MediaAudio(70),
	MediaAudioExternal(71),
	MediaAudioInternal(72),
	MediaAudioPlaylists(73),
	MediaAudioPlaylistsMembers(74),

	SystemSettings(100),
	SystemSettingsWallpaper(101),
	Alarms(102),
	LauncherFavorites(103),
	UserDictionary(104),
	HtcLauncherFavourites(105),
	HtcLauncherWidgetWorkspaces(106),
	HtcLauncherWidgetItemTypes(107),
	
	Calendars(120),
	Calendar(121),
	CalendarEvent(122),
	CalendarAttendees(123),
	CalendarReminders(124),
	CalenderAlerts(125),
	
	ApplicationSettings(130),
	ApplicationSettingsBlob(131),

	Applications(140),
	FileApplication(141),
	
	SystemSettingsHtcWidgets(300),
	SystemSettingsAPNs(301),
	SystemSettingsHtcWidgetsStocksQuotes(302),
	SystemSettingsHtcWidgetsStocksSettings(303),

	HtcApplicationSettings(501),
	HtcApplicationSettingsFootprintsCategory(502),
	HtcApplicationSettingsFootprintsFootPrint(503),
	FileHtcApplicationSettings(504),
	ApplicationSettingsIm(505),
	ApplicationSettingsImProviders(506),
	ApplicationSettingsImProvidersAccount(507),
	ApplicationSettingsImAccounts(508),
	ApplicationSettingsImContacts(509),
	ApplicationSettingsImContactsBlocked(510),
	ApplicationSettingsImMessages(511),
	ApplicationSettingsImGroupmembers(512),
	ApplicationSettingsImInvitations(513),
	ApplicationSettingsImGroupmessages(514),
	ApplicationSettingsImAvatars(515),
	ApplicationSettingsImPresence(516),
	ApplicationSettingsImChats(517),
	ApplicationSettingsImChatsAccount(518),
	ApplicationSettingsImSessionCookies(519),
	ApplicationSettingsImProviderSettings(520),
	ApplicationSettingsImOutgoingrmqmessages(521),
	HtcApplicationSettingsPlurksAccounts(522),
	HtcApplicationSettingsPlurksPrefs(523),
	HtcApplicationSettingsPlurksPlurks(524),
	HtcApplicationSettingsPlurksUsers(525),
	HtcApplicationSettingsPlurksResponses(526),
	HtcApplicationSettingsTwitterTweetAccounts(527),
	ApplicationSettingsCamera(528),

	Mail(600),
	FileMail(601),
	MailProviders(602),
	MailMessages(603),
	MailMailboxs(604),
	MailParts(605),
	MailAllUnreadMail(606),
	MailAccounts(607),
	MailMessagesSummary(608),
	MailProviderSettings(609),
	MailAllSummary(610),
	MailAllParts(611),
	MailAllMessages(612),
	MailMessageIds(613),
	MailMeetingMsg(614),
    MailEmailHistory(615);
	
	// Fairly grim way to round trip...
	private int value;
	/**
	 * Stores the id given in the declaration, which is independent of the Java ordinal, so
	 * reordering the constants leaves stored ids unchanged.
	 */
	EntryType(int value) {
		this.value = value;
	}
	
	public int getValue() {
		return this.value;
	}
	
	/**
	 * Matches on the declared id rather than ordinal(), by a linear scan over values(); for
	 * example fromOrdinal(22) returns ContactsContactMethod, whose ordinal is 13.
	 */
	public static EntryType fromOrdinal(int id) {
		for(EntryType cur: values()) {
			if(cur.getValue() == id) {
				return cur;
			}
		}
		// Any id without a constant yields null, so callers must check the result before using it.
		return null;
	}
}
