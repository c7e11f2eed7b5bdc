package com.belvirix.android.content;

import android.net.Uri;

public class SpamString {

	private static final String AUTHORITY = "mms-sms";
	private static final String CONTENT_DIRECTORY = "spamstring";

	public static final String SPAM_STRING = "spam_string";
	public static final String SPAM_WILDCARDSTRING = "spam_wildcardstring";
	public static final String _ID = "_id";

	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + CONTENT_DIRECTORY);
}
