package com.belvirix.android.content;

import android.net.Uri;

/**
 * These are HTC applicaton specific settings which are specific to certain HTC handsets but can also
 * be installed on other devices.
 */
public class HtcApplicationSettings {

	/**
	 * The authorities are private, so callers reach a provider only through each table's
	 * CONTENT_URI.
	 */
	private static final String TWEET_AUTHORITY = "com.htc.chirp.provider.Tweet";
	private static final String FOOTPRINT_AUTHORITY = "com.htc.android.footprints.provider.FootprintContentProvider";
	private static final String PLURKS_AUTHORITY = "plurks";
	
	/**
	 * Response rows. The columns listed under the users-join comment share names with columns in
	 * PlurksUsers and PlurksPlurks, such as NICK_NAME.
	 */
	public static final class PlurksResponses {
		
		public static final String CONTENT_DIRECTORY = "responses";
		
		// Shared
		public static final String _ID = "_id";
		public static final String OWNER_ID = "owner_id";
		public static final String PID = "pid";
		public static final String USER_ID = "user_id";
		public static final String CONTENT = "content";
		public static final String CONTENT_RAW = "content_raw";
		public static final String QUALIFIER = "qualifier";
		public static final String LANG = "lang";
		public static final String POSTED = "posted";
		public static final String NO_COMMENTS = "no_comments";
		
		// Users join
		public static final String NICK_NAME = "nick_name";
		public static final String USER_NAME = "user_name";
		/**
		 * Spelled avastar here and in PlurksPlurks, unlike AVATAR in PlurksUsers; each string must
		 * match the provider's column name exactly.
		 */
		public static final String AVASTAR = "avastar";
		public static final String QUALIFIER_TRANSLATED = "qualifier_translated";
		
		public static final Uri CONTENT_URI = Uri.parse("content://" + PLURKS_AUTHORITY + "/" + CONTENT_DIRECTORY);
	}
	public static final class PlurksUsers {
		public static final String CONTENT_DIRECTORY = "users";
		
		public static final String _ID = "_id";
		public static final String NICK_NAME = "nick_name";
		public static final String FULLNAME = "fullname";
		public static final String DISPLAY_NAME = "display_name";
		public static final String GENDER = "gender";
		public static final String DATE_OF_BIRTH = "date_of_birth";
		public static final String LOCATION = "location";
		public static final String PAGE_TITLE = "page_title";
		public static final String KARMA = "karma";
		public static final String AVATAR = "avatar";
		public static final String RECRUITED = "recruited";
		public static final String RELATIONSHIP = "relationship";
		public static final String IS_BLOCKED = "is_blocked";
		public static final String ARE_FRIENDS = "are_friends";
		public static final String IS_CHANNEL = "is_channel";
		public static final String HAS_PROFILE = "has_profile";
		public static final String THEME = "theme";
		
		public static final Uri CONTENT_URI = Uri.parse("content://" + PLURKS_AUTHORITY + "/" + CONTENT_DIRECTORY);
	}
	public static final class PlurksPlurks {
		public static final String CONTENT_DIRECTORY = "plurks";
		
		/**
		 * CONTENT_URI is declared before the columns here but after them in the responses table;
		 * the order has no effect because all are constants.
		 */
		public static final Uri CONTENT_URI = Uri.parse("content://" + PLURKS_AUTHORITY + "/" + CONTENT_DIRECTORY);

		// Shared
		public static final String _ID = "_id";
		public static final String PID = "pid";
		public static final String OWNER_ID = "owner_id";
		public static final String USER_ID = "user_id";
		public static final String NICK_NAME = "nick_name";
		public static final String USER_NAME = "user_name";
		public static final String AVASTAR = "avastar";
		public static final String QUALIFIER = "qualifier";
		public static final String QUALIFIER_TRANSLATED = "qualifier_translated";
		public static final String PLURK_TYPE = "plurk_type";
		public static final String CONTENT = "content";
		public static final String CONTENT_RAW = "content_raw";
		public static final String LANG = "lang";
		public static final String POSTED = "posted";
		public static final String NO_COMMENTS = "no_comments";
		
		/**
		 * The Java name drops the underscore, but the column string is response_count.
		 */
		public static final String RESPONSECOUNT = "response_count";
		public static final String RESPONSE_SEEN = "response_seen";
		public static final String LIMITED_TO = "limited_to";
		public static final String IS_UNREADED = "is_unreaded";
	}
	/**
	 * Key/value table: each row pairs a KEY string with a VALUE string.
	 */
	public static final class PlurksPrefs {
		public static final String CONTENT_DIRECTORY = "prefs";
		
		public static final Uri CONTENT_URI = Uri.parse("content://" + PLURKS_AUTHORITY + "/" + CONTENT_DIRECTORY);
		
		public static final String KEY = "key";
		public static final String VALUE = "value";
	}
	public static final class PlurksAccounts {
		public static final String CONTENT_DIRECTORY = "accounts";
		
		public static final Uri CONTENT_URI = Uri.parse("content://" + PLURKS_AUTHORITY + "/" + CONTENT_DIRECTORY);

		public static final String _ID = "_id";
		public static final String USER_ID = "user_id";
		public static final String USERNAME = "username";
		public static final String PASSWORD = "password";
		public static final String DEFAULT_ACCOUNT = "default_account";
		/**
		 * The constant names are upper case, but the column strings keep their camel case, such as
		 * latestSyncMessageTime; queries must use the strings as written.
		 */
		public static final String LATESTSYNCMESSAGETIME = "latestSyncMessageTime";
		public static final String LATESTSYNCUSERTIME = "latestSyncUserTime";
	}
	public static final class FootprintFootprint {
		/**
		 * Refers to CONTENT_DIRECTORY before its declaration through the qualified name, which
		 * Java allows. Because that field is a compile-time constant its value is inlined, so the
		 * URI never sees a null directory.
		 */
		public static final Uri CONTENT_URI = Uri.parse("content://" + FOOTPRINT_AUTHORITY + "/" + FootprintFootprint.CONTENT_DIRECTORY);
		public static final String CONTENT_DIRECTORY = "footprint";
		
		/**
		 * Named ID rather than _ID as in the other tables, though the column is still _id.
		 */
		public static final String ID = "_id";
		public static final String NAME = "name";
		public static final String DRAWABLE_ID = "drawable_id";
		public static final String LATITUDE = "latitude";
		public static final String LONGITUDE = "longitude";
		public static final String RATE = "rate";
		public static final String COMMENT = "comment";
		public static final String PIC_NAME = "pic_name";
		public static final String PIC_PATH = "pic_path";
		public static final String CATEGORY = "category";
		public static final String AUDIO_NAME = "audio_name";
		public static final String AUDIO_PATH = "audio_path";
		public static final String CREATE_TIME = "create_time";
		public static final String ADDR = "addr";
		public static final String SITE = "site";
		public static final String TEL = "tel";
		public static final String AUDIO_LENGTH = "audio_length";
		public static final String SHORT_DATE = "short_date";
		public static final String VERSION = "version";
		public static final String ACCURACY = "accuracy";
	}
	public static final class FootprintCategory {
		/**
		 * Same qualified forward reference as in FootprintFootprint; it works because
		 * CONTENT_DIRECTORY is a constant.
		 */
		public static final Uri CONTENT_URI = Uri.parse("content://" + FOOTPRINT_AUTHORITY + "/" + FootprintCategory.CONTENT_DIRECTORY);
		public static final String CONTENT_DIRECTORY= "category";
		
		public static final String KEYWORD = "keyword";
		public static final String NAME = "name";
		public static final String ICON_ID = "icon_id";
	}
	public static final class TweetAccounts {
		public static final String CONTENT_DIRECTORY = "tweetaccounts";
		/**
		 * This table's key column is id, not _id as in the other tables here.
		 */
		public static final String ID = "id";
		public static final Uri CONTENT_URI = Uri.parse("content://" + TWEET_AUTHORITY + "/" + CONTENT_DIRECTORY);

		public static final String APIURL = "apiurl";
		public static final String USERNAME = "username";
		public static final String PASSWORD = "password";
		public static final String USER_ID = "user_id";
		public static final String DEFAULTACCOUNT = "defaultaccount";
		public static final String ENABLESSL = "enablessl";
		public static final String FINISH_SETUP = "finish_setup";
	}
}
