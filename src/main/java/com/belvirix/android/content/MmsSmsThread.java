package com.belvirix.android.content;

import android.net.Uri;

public class MmsSmsThread {
	public static final String AUTHORITY = "mms-sms/conversations";
	
	public static final Uri CONTENT_URI = Uri.parse("content://"
			+ AUTHORITY);

	public static final String _ID = "_id";
    public static final String DATE = "date";
    public static final String RECIPIENT_IDS = "recipient_ids";
    public static final String RECIPIENT_ADDRESS = "recipient_address";
    public static final String MESSAGE_COUNT = "message_count";
    public static final String SNIPPET = "snippet";
    public static final String SNIPPET_CS = "snippet_cs";
    public static final String READ = "read";
    public static final String UNREAD_COUNT = "unread_count";
	
	
}
