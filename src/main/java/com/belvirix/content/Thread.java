/*
 * Column names, content URI and database path for the SMS/MMS conversation threads store. Inside
 * this package, the simple name Thread refers to this class rather than java.lang.Thread.
 */
package com.belvirix.content;

import android.net.Uri;

public class Thread {
	public static final String _ID = "_id"; //NON-NLS
	public static final String DATE = "date"; //NON-NLS
	public static final String MESSAGE_COUNT = "message_count"; //NON-NLS
	public static final String READ = "read"; //NON-NLS
	public static final String RECIPIENT_ADDRESS = "recipient_address"; //NON-NLS
	public static final String RECIPIENT_IDS = "recipient_ids"; //NON-NLS
	public static final String SNIPPET = "snippet"; //NON-NLS
	public static final String SNIPPET_CS = "snippet_cs"; //NON-NLS
	public static final String THREAD_TABLE = "threads"; //NON-NLS
	public static final String TYPE = "type"; //NON-NLS
	public static final String UNREAD_COUNT = "unread_count"; //NON-NLS
	
	public static final String MMS_DATABASE = "/data/data/com.android.providers.telephony/databases/mmssms.db";

	public static final Uri CONTENT_URI = Uri.parse("content://mms-sms/conversations");
	
	/**
	 * Holds the whole part of CONTENT_URI after the scheme, including the conversations segment,
	 * rather than the bare provider authority.
	 */
	public static final String AUTHORITY = "mms-sms/conversations"; //NON-NLS
}
