/*
 * Defines constant URIs and column names for reading the telephony carriers (APN) table through a
 * content resolver, plus one lookup of the preferred APN id. Carriers holds the table URI and its
 * column names. The nested and top-level PreferredApn classes both point at the carriers/preferapn
 * path: one uses a hard-coded URI and one builds it from AUTHORITY and the directory constants.
 * getPreferredApnId hands the composed URI and the _id column to ContentUriUtils.
 */
package com.belvirix.android.content;

import android.net.Uri;

/**
 * Convenience definitions for the telephony carriers provider.
 */
public class Telephony {
    /**
     * Only used to compose the top-level PreferredApn URI. The Carriers URIs spell out the
     * authority literally, so changing this value alone leaves them pointing at telephony.
     */
    private static final String AUTHORITY = "telephony";
    
    public static final class Carriers {
        public static final Uri CONTENT_URI = Uri.parse("content://telephony/carriers");
    
        public static final String CONTENT_DIRECTORY = "carriers";
        
        public static final String EXTRAID = "extraid";
        public static final String DEFAULTSETTING = "defaultsetting";
        public static final String PROTOCOL = "protocol";
        public static final String ROAMING_PROTOCOL = "roaming_protocol";
        /**
         * Path segment joined under the carriers directory to address the preferred APN, giving
         * carriers/preferapn.
         */
        public static final String _SPRITE_PREFERAPN = "preferapn";
        
        public static final String _ID = "_id";
        public static final String NAME = "name";
        public static final String APN = "apn";
        public static final String PROXY = "proxy";
        public static final String PORT = "port";
        public static final String MMSPROXY = "mmsproxy";
        public static final String MMSPORT = "mmsport";
        public static final String SERVER = "server";
        public static final String USER = "user";
        public static final String PASSWORD = "password";
        public static final String MMSC = "mmsc";
        public static final String MCC = "mcc";
        public static final String MNC = "mnc";
        public static final String NUMERIC = "numeric";
        public static final String AUTHTYPE = "authtype";
        public static final String TYPE = "type";
        public static final String CURRENT = "current";
        public static final String INSERT_BY = "insert_by";
        public static final String CUSTOMSETTING = "custom_setting";
        public static final String USERCREATESETTING = "usercreatesetting";
        public static final String CARRIER_ENABLED = "carrier_enabled";
        public static final String BEARER = "bearer";
        public static final String MMSPROTOCOL = "mmsprotocol";   
        public static final String SPN = "spn";
        public static final String OPERATOR = "operator";
        public static final String DEFAULTAPN = "default_apn";
        public static final String PREFERTYPE = "prefertype";
        
        public static final class PreferredApn {
            public static final Uri CONTENT_URI = Uri.parse("content://telephony/carriers/preferapn");
    
            /**
             * Evaluates to carriers/preferapn, matching the path of the URI above.
             */
            public static final String CONTENT_DIRECTORY = Carriers.CONTENT_DIRECTORY + "/" + _SPRITE_PREFERAPN;            
        }
    }

    public static final class PreferredApn {
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + Carriers.PreferredApn.CONTENT_DIRECTORY);

        public static final String CONTENT_DIRECTORY = Carriers.CONTENT_DIRECTORY + "/" + Carriers._SPRITE_PREFERAPN;
        
        public static final String APN_ID = "apn_id";

        /**
         * The _id in the carriers database table that represents the
         * user's preferred APN.
         * This is 'content://telephony/carriers/preferapn'
         */
        public static Long getPreferredApnId(IContentResolver resolver) {
            // Queries the preferred-APN URI for its _id column, the key of the matching row in the
            // carriers table.
            return ContentUriUtils.getFirstLong(resolver, CONTENT_URI, "_id");
        }        
    }    
}
