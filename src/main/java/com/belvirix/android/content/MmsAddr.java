package com.belvirix.android.content;

import android.net.Uri;

public class MmsAddr {
		
	public static final String AUTHORITY = "mms";
	public static final String CONTENT_DIRECTORY = "addr";
	
	public static final Uri CONTENT_URI = Uri.parse("content://"
			+ AUTHORITY + "/" + CONTENT_DIRECTORY);
	
	public static final String _ID = "_id";
	public static final String MSG_ID = "msg_id";
	public static final String CONTACT_ID = "contact_id";
	public static final String ADDRESS = "address";
	public static final String TYPE = "type";
	public static final String CHARSET = "charset";

	
}
