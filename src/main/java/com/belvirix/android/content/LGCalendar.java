package com.belvirix.android.content;

import android.net.Uri;
import android.provider.BaseColumns;

public class LGCalendar {
	
	public static final class Memos implements MemoColumns {
		/**
		 * A fixed URI under the com.android.calendar authority. Unlike the LG alarm and memo
		 * classes, it is not probed.
		 */
		public static final Uri CONTENT_URI =
                Uri.parse("content://com.android.calendar/memos");
		
		private Memos() {}
	}

	/**
	 * This interface is package-private, so its columns are reached through Memos. MEMO_TYPE holds
	 * MEMO_TYPE_MEMO (1) or MEMO_TYPE_NOTEBOOK (2).
	 */
	interface MemoColumns extends BaseColumns {

		/**
		 * memo's notebook file path
		 * <P>Type: TEXT </P>
		 */
		public static final String FILE_PATH = "filePath";
		/**
		 * notebook's timestamp 
		 * <P>Type: INTEGER (long) </P>
		 */
		public static final String MEMO_ID = "memo_id";


		/**
		 * The constant for memos's type.
		 */
		static final int MEMO_TYPE_MEMO = 1;


		/**
		 *  The constant for memos's type.
		 */
		static final int MEMO_TYPE_NOTEBOOK = 2;


		/**
		 * current page for notebook
		 * <P>Type: TEXT </P>
		 */
		public static final String PAGE_NO 			= "pageNo";


		/**
		 * is memo or is notebook?
		 * <P>Type: INTEGER </P>
		 */
		static final String MEMO_TYPE = "memo_type";


		 /**
		  * memo's event id
		  * <P>Type: INTEGER (long) </P>
		  */
		 public static final String EVENT_ID = "event_id";

	}
}
