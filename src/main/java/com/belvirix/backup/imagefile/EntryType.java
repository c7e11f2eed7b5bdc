/*
 * Defines the numeric type code for each kind of entry in a backup image, such as structural
 * markers, files, contacts, messages, settings and application data; FileContainerBackup, for one,
 * passes a constant to the header factory. Each constant keeps its code in a private field read
 * through getValue(), and fromOrdinal turns a code back into a constant by scanning every constant
 * in declaration order. Codes are grouped by number range, not packed, and a few codes are shared
 * by two constants, so a lookup does not always give back the constant a code came from.
 */
package com.belvirix.backup.imagefile;

/**
 * Codes are set explicitly and are unrelated to ordinal(), so reordering constants changes
 * ordinal() and values() order but not any code; changing a code changes what fromOrdinal returns
 * for it.
 */
public enum EntryType {

    /* Global Header */
    ImageHeader(1),
    /* Index */
    Index(2),
    /* End of Content structural marker */
    EndOfContent(3),
    /* End of Image structural marker */
    EndOfImage(4),

    /* File entry type */
    FileImage(5),
    FileVideo(6),
    FileMms(7),
    FileWallpaperLegacy(8),
    FileAudio(9),

    /* Structural marker */
    EndOfCompressibleContent(10),

    /* Contact Types */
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
    /**
     * Code 650 is also given to GmailAccounts further down, and fromOrdinal(650) stops at this
     * earlier constant, so it never returns GmailAccounts.
     */
    ContactsSocialNetworkSemc(650),
    /**
     * Shares 651 with GmailAccountsData; fromOrdinal(651) returns this constant because it is
     * declared first.
     */
    ContactsPhotoHiResSemc(651),
    ContactsContract(655),
    ContactsContractContact(656),
    ContactsContractRawContact(657),
    ContactsContractData(658),
    ContactsContractGroups(659),
    ContactsContractSettings(660),

    /* Bookmarks */
    Bookmarks(30),
    BookmarksSearches(31),

    /* Messaging */
    Sms(35),
    Mms(40),
    MmsAddr(41),
    MmsPart(42),
    MmsSmsSpam(43),
    MmsSmsSpamNumber(44),
    MmsSmsSpamString(45),

    /* Call Logs */
    CallLogOldEntry(50),
    /**
     * Declared ahead of codes 52 and 51; lookup by code does not depend on declaration order, only
     * the result of ordinal() does.
     */
    CallLogRoot(54),
    CallLogEntry(52),
    CallLogsPlaceholder(51),

    /* Media */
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

    /* Settings */
    SystemSettings(100),
    SystemSettingsWallpaperLegacy(101),
    Alarms(102),
    LauncherFavoritesLegacy(103),
    UserDictionary(104),
    HtcLauncherFavourites(105),
    HtcLauncherWidgetWorkspaces(106),
    HtcLauncherWidgetItemTypes(107),

    /* Calendar */
    Calendars(120),
    Calendar(121),
    CalendarEvent(122),
    CalendarAttendees(123),
    CalendarReminders(124),
    CalenderAlerts(125),

    /* Applications */
    Applications(140),
    FileApplication(141),
    AppSettingsProvider(143),
    AppSettingsProviderData(144),
    ApplicationSettings(145),
    ApplicationSettingsData(146),
    ApplicationSettingsPreInstalled(147),
    ApplicationSettingsPreInstalledData(148),
    ApplicationSettingsDownloaded(149),
    ApplicationSettingsDownloadedData(150),
    ApplicationsDownloaded(151),
    ApplicationsPreInstalled(152),
    FileApplicationDownloaded(153),
    FileApplicationPreInstalled(154),
    ApplicationSettingsSystemApps(155),
    ApplicationSettingsSystemAppsData(156),

    LauncherFavoritesNew(157),
    FileWallpaperNew(158),
    SystemSettingsWallpaperNew(159),

    DefaultHomeLauncher(160),
    ApplicationSettingsHome(161),
    ApplicationSettingsHomeData(162),

    /**
     * Codes jump from 162 to 300 here; codes in gaps such as 11 to 18 or 200 match no constant,
     * and fromOrdinal gives null for them.
     */
    SystemSettingsHtcWidgets(300),
    SystemSettingsAPNs(301),
    SystemSettingsHtcWidgetsStocksQuotes(302),
    SystemSettingsHtcWidgetsStocksSettings(303),
    FileWidgetsXMLLegacy(304),
    SystemSettingsWidgetsXMLLegacy(305),
    SystemSettingsSecure(306),
    SystemSettingsGestureDeviceLock(307),
    FileGestureDeviceLock(308),
    SystemSettingsPasswordDeviceLock(309),
    SystemSettingsRingtones(310),
    SystemSettingsRingtone(311),

    SystemSettingsTimeZone(312),
    SystemSettingsLocale(313),
    FileLiveWallpaperInfoLegacy(314),
    FilePasswordDeviceLock(315),
    SystemSettingsWallpaperLiveLegacy(316),
    SystemSettingsAccountSync(317),
    SystemSettingsHomeScreenLegacy(318),
    SystemSettingsWifi(319),
    SystemSettingsWifiData(320),
    FileWidgetsXMLNew(321),
    FileLiveWallpaperInfoNew(322),
    SystemSettingsWidgetsXMLNew(323),
    SystemSettingsHomeScreenNew(324),
    SystemSettingsWallpaperLiveNew(325),
    FileLiveWallpaperInfoNewJB(326),
    SystemSettingsWallpaperLiveNewJB(327),
    FileWidgetsXMLNewJB(328),
    SystemSettingsWidgetsXMLNewJB(329),
    CalendarsContract(350),
    CalendarContract(351),
    CalendarContractEvent(352),
    CalendarContractAttendees(353),
    CalendarContractReminders(354),
    CalenderContractAlerts(355),
    SystemSettingsTelephonyCarriers(356),
    SystemSettingsTelephonyPreferredApn(357),
    SystemSettingsExternalRingtoneNotification(358),

    /* HTC App Specific */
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

    /* Custom Data */
    ApplicationCustomDataRoot(529),
    ApplicationCustomDataEntry(530),

    /* Mail App Specific */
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
    MailEmailHistory(615),

    Browser(616),
    BrowserBookmarks(617),
    BrowserCombined(618),
    BrowserHistory(619),
    BrowserImages(620),
    BrowserSearches(621),

    MessagePackage(633),
    MessageSpamSettings(634),
    MessageSpamNumber(635),
    MessageSpamString(636),
    
    FileInSpriteFolderPlaceholder(638),
    FileInSpriteFolder(639),

    /**
     * Same code as ContactsSocialNetworkSemc; getValue() returns 650 for both, but a code read
     * back through fromOrdinal resolves to the earlier one.
     */
    GmailAccounts(650),
    /**
     * Same code as ContactsPhotoHiResSemc, which wins the lookup for 651.
     */
    GmailAccountsData(651),
    GoogleAccounts(652),
    GoogleAccountsData(653),


    /* Extra Applications */
    IndexExtraApplications(1000),

    /* Samsung App Specific */
    SamsungAlarms(3001),
    SamsungBrowserFolders(3002),
    SamsungCalendarMap(3010),
    SamsungCalendarFacebook(3011),

    /* Play Now Folder */
    ApplicationsPlayNowRoot(4001),
    ApplicationPlayNowEntry(4002),

    /* LGE App Specific */
    LgeLauncherFavorites(5001),
    LgeAlarms(5002),
    LgeMessagingAttach(5003),
    LgeMessagingDeleteSms(5004),
    LgeMessagingDeleteMms(5005),
    LgeMessagingLms(5006),
    LgeMessagingMeta(5007),
    LgeMessagingMms(5008),
    LgeMessagingMsg(5009),
    LgeMessagingSr(5010),
    LgeMessaging(5011),
    LgeMms(5012),
    LgeMessagingStar(5013),
    LgeAlarmsCities(5014),
    LgeAlarmsCalcus(5015),
    /**
     * Codes in this block are not in declaration order (5016, 5018, 5017, 5019); each still maps
     * to its own constant because none of them is repeated.
     */
    LgeFileClityList(5016),
    LgeAlarmClityList(5018),
    LgeFileWorldList(5017),
    LgeAlarmWorldList(5019),
    LgeLauncherScenesLegacy(5020),
    LgeLauncherWallpaper(5021),
    LgeApplications(5022),
    LgeApplicationsGroups(5023),
    LgeApplicationsAppChildInfo(5024),
    LgeApplicationsAppSlideGroupInfo(5025),
    LgeCallLog(5026),
    LgeMessagingWithAttachmentStar(5027),
    LgeExtensionContacts(5028),
    LgeExtensionContactsGroup(5029),
    LgeExtensionContactsGroupMembers(5030),
    LgeLauncherScenesNew(5031),
    LgeAppMenuInfoSlideGroupInfo(5032),
    LgeAppMenuInfoCategoryInfo(5033),
    LgeAppMenuInfoApplicationInfo(5034),
    
    /* Memo/Rich Note */
    LgMemoRoot(5035),
    LgMemoEntry(5036),
    LgMemoDeleteEntry(5038),
    LgeMemoMediaImage(5039),
    LgeMemoMediaImageMetadata(5040),
    LgeMemoMediaImageFile(5041),
    LgRichNoteRoot(5042),
    LgRichNoteEntry(5043),
    LgeRichNoteMediaAudio(5044),
    LgeRichNoteMediaAudioMetadata(5045),
    LgeRichNoteMediaAudioFile(5046),
    LgeLauncherWorkspaceInfo(5047),
    LgeAppMenuInfoAppPageChildInfos(5048),
    LgeAppMenuInfoAppDownloadInfos(5049),
    LgeCalendarMemos(5050);

    /**
     * Runs once per constant when the enum class loads, so each code is fixed from then on.
     */
    private EntryType(int value) {
        this.value = value;
    }

    /**
     * Assigned only in the constructor, so in practice it never changes even though it is not
     * declared final.
     */
    private int value;

    public int getValue() {
        return value;
    }

    /**
     * Matches on getValue(), not Enum.ordinal(): fromOrdinal(5) returns FileImage, whose ordinal()
     * is 4, while fromOrdinal(4) returns EndOfImage.
     */
    public static EntryType fromOrdinal(final int id) {
        // values() builds a fresh array on every call, and the scan is linear, so codes near the
        // end such as 5050 cost a pass over nearly all constants.
        for(EntryType type : EntryType.values()) {
            if(type.getValue() == id) {
                return type;
            }
        }

        // Reached for any code no constant carries, for example 0, 11 or a negative number, so
        // callers must handle a null result.
        return null;
    }
}
