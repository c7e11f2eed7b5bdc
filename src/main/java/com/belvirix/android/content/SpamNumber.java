package com.belvirix.android.content;

import android.net.Uri;

public class SpamNumber {

	private static final String AUTHORITY = "mms-sms";
	private static final String CONTENT_DIRECTORY = "spamnumber";

	public static final String SPAM_NUMBER = "spam_number";
	public static final String _ID = "_id";

	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + CONTENT_DIRECTORY);
}
