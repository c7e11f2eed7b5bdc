package com.belvirix.android.content;

import android.net.Uri;

/**
 * These are HTC widget specific settings which are specific to certain HTC handsets but can also
 * be installed on other devices.
 */
public class HtcWidgets {
	/**
	 * Two separate authorities, so quotes and settings resolve through different authority
	 * strings.
	 */
	private static final String STOCK_SETTINGS_AUTHORITY = "stockset";
	private static final String STOCK_QUOTE_AUTHORITY = "stock";
	
	public static final class StockQuotes {
		public static final String CONTENT_DIRECTORY = "quotes";
        
		public static final String _ID = "_id";
        /**
         * Quote columns carry a leading underscore, so _SYMBOL is the column _symbol, in the same
         * style as _id.
         */
        public static final String _SYMBOL = "_symbol";
        public static final String _NAME = "_name";
        public static final String _PRICE = "_price";
        public static final String _TYPE = "_type";
        public static final String _CHANGE = "_change";
        public static final String _PERCENT = "_percent";
        public static final String _OPEN = "_open";
        public static final String _HIGH = "_high";
        public static final String _LOW = "_low";
        public static final String _VOLUME = "_volume";
        public static final String _SEQUENCE = "_sequence";
        public static final String _UPDATETIME = "_updatetime";
        public static final String _LINK = "_link";
        
        public static final Uri CONTENT_URI = Uri.parse("content://" + STOCK_QUOTE_AUTHORITY + "/" + CONTENT_DIRECTORY);
	}
	
	/**
	 * Name/value table: each row stores one setting as _name and _value.
	 */
	public static final class StockSettings {
		public static final String CONTENT_DIRECTORY = "settings";
        
		public static final String _ID = "_id";
        public static final String _NAME = "_name";
        public static final String _VALUE = "_value";
        
        public static final Uri CONTENT_URI = Uri.parse("content://" + STOCK_SETTINGS_AUTHORITY + "/" + CONTENT_DIRECTORY);
	}
}
