/*
 * Gives the mail provider's table URIs, each built by appending one path segment to AUTHORITY_URI.
 */
package com.belvirix.android.content;

import android.net.Uri;

/**
 * Content URIs of the HTC mail provider (package com.htc.android.mail, authority "mail"). The
 * tables use underscore-prefixed column names such as _account and _filepath.
 */
public class Mail {

	public static final String AUTHORITY = "mail";

	public static final Uri AUTHORITY_URI = Uri.parse("content://" + AUTHORITY);

	public static final class Providers {
		public static final Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, "providers");
	}

	public static final class ProviderSettings {
		public static final Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, "providersettings");
	}

	public static final class Accounts {
		public static final Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, "accounts");
	}

	public static final class Messages {
		public static final Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, "messages");
	}

	public static final class MailBoxs {
		public static final Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, "mailboxs");
	}

	public static final class AllUnreadMail {
		public static final Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, "allUnreadMail");
	}

	public static final class MessagesSummary {
		public static final Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, "summary");
	}

	public static final class AllSummary {
		public static final Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, "allsummary");
	}

	public static final class AllParts {
		public static final Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, "allparts");
	}

	public static final class AllMessages {
		public static final Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, "allmessages");
	}

	public static final class MessageIds {
		public static final Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, "messageIds");
	}

	public static final class Parts {
		public static final Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, "parts");
	}

	public static final class MeetingMsg {
		public static final Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, "meetingMsg");
	}

	public static final class Email_History {
		/**
		 * The class name keeps the underscore of its segment, email_history.
		 */
		public static final Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, "email_history");
	}
}
