package com.belvirix.android.content;

import android.net.Uri;

public class LgeMessagingMsg {

	/**
	 * Private copy of LgeMessaging.AUTHORITY. Both must name the same provider for the two classes
	 * to address one table.
	 */
	private static final String AUTHORITY = "com.lge.messageprovider";
	
	/**
     * The content:// style URL for this table.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + LgeMessagingMsg.CONTENT_DIRECTORY);

    /**
     * CONTENT_URI above reads this, which works only while it stays a compile-time constant.
     */
    public static final String CONTENT_DIRECTORY = "msg";
    
	/**
	 * Declared here because this class does not implement BaseColumns. The value equals
	 * BaseColumns._ID, which Msg inherits.
	 */
	public static final String _ID = "_id";
	
	/*
	 * Transaction ID
	 * <p>Type TEXT</p>
	 */
	public static final String TID = "tid";
	
	/*
	 * Sender number
	 * <p>Type TEXT</p>
	 */
	public static final String SENDER = "sender";
	
	/*
	 * Recipient number
	 * <p>TYpe TEXT</p>
	 */
	public static final String RECIPIENT_1 = "recipient_1";
	
	/*
	 * Number of recipients 
	 * <p>Type INTEGER</p>
	 */
	public static final String NUM_OF_RECIPIENTS = "num_of_recipients";
	
	/*
	 * Message ID
	 * <p>Type TEXT</p>
	 */
	public static final String SESSION_ID = "session_id";
	
	/*
	 * MMS ID
	 * <p> Type INTEGER</p>
	 */
	public static final String MMS_ID = "mms_id";
	
	/*
	 * AppID of this message
	 * <p>Type INTEGER</p>
	 */
	public static final String APP_ID = "app_id";
	
	/*
	 * <p>INTEGER<p/>
	 */
	public static final String END_OF_SESSION = "end_of_session";
	
	/*
	 * Type of DB
	 * <p>Type INTEGER<p> 
	 */
	public static final String DB_TYPE = "db_type";
	
	/*
	 *  Response type
	 * <p>Type INTEGER<p/>
	 */
	public static final String RESPONSE_TYPE = "response_type";
	
	/*
	 *  Is the message read
	 * <p>Type INTEGER<p/>
	 */
	public static final String MODIFIED = "modified";
	
	/**
     * size of msg body file
     * <P>Type: INTEGER</P>
    */
    public static final String BODY_LENGTH = "body_length";
    
    /**
     * actual msg body
     * <P>Type: TEXT</P>
     */
    public static final String BODY = "body";
    
    /**
     * Date.
     * <P>Type: INTEGER (long from System.curentTimeMillis())</P>
     */
    public static final String DATE = "date";

    /**
     * Address.
     * <P>Type: TEXT</P>
     */
    public static final String ADDRESS = "address";
   
    /**
    * Message Time.
    * <P>Type: INTEGER</P>
    * */
     public static final String TIME = "time";
     
     /**
     * Read.
     * <P>Type: INTEGER</P>
     */
    public static final String READ = "read";
    
    /**
     * Starred.
     * <P>Type: INTEGER (0 if not starred, 1 if starred)</P>
     */
    public static final String STARRED = "starred";
    
    /**
     * Reserved.
     * <P>Type: TEXT</P>
     */
    public static final String RESERVED = "reserved";
    
    /**
     * Modified Time.
     * <P>Type: INTEGER</P>
     */
    public static final String MODIFIED_TIME = "modified_time";
    
    // message state
    /**
     * indicates the 'Lock' feature in STA_MMS_MT_MSG_NTFY, RPT_A, ACK_IND.
     * <P>Type: Bolean</P>
     */
    public static final String LOCK = "lock";
    
    /**
     * For sms broadcast only
     * <P>Type: Bolean</P>
     */
    public static final String NEW = "new";
    
    /**
     * For sms broadcast only
     * <P>Type: byte[]</P>
     */
    public static final String PAYLOAD = "payload";
    
    /**
     * user data header info, of sms
     * <P>Type: INTEGER</P>
     */
    public static final String USER_ACK_REQ = "user_ack_req";
    
    /**
     * read acknowledgement information, of sms
     * <P>Type: INTEGER</P>
     */
    public static final String SESSION_REQ = "session_req";

    /**
     * The type of message Sent (0x5) Inbox (0x7)
     * 
     * <P>Type: INTEGER</P>
     */
    public static final String MSG_TYPE = "msg_type";

    /**
     * sms parameter or rSmsParam
     * 
     * <P>Type: INTEGER</P>
     */
    public static final String SMS_PARAM = "sms_param";

    /**
     * ADDRESS COLUMN DATA IN SMS BROADCAST,push message
     * 
     * <P>Type: INTEGER</P>
     */
    public static final String URL_ADDRESS = "url_address";

    /**
     * Sender Origin CP(eSCII_SenderOrigin_IF_CP) or MT_PLAYER
     * (eSCII_SenderOrigin_IF_MT_PLAYER)
     * 
     * Refer to phoneidl.h <P>Type: INTEGER</P>
     */
    public static final String SENDER_ORIGIN = "sender_origin";

    /**
     * Response type nResp = 0 resp_fail_msg_exist_in_db_or_binary 1
     * resp_fail_msg_not_exist_in_db 2 resp_fail_some_attachments_not_exist_in_db
     * 3 resp_fail_parsing_value 4 resp_fail_max 5 resp_succeed
     * 
     * <P>Type: INTEGER</P>
     */
    public static final String CMD = "cmd";

    /**
     * Response Value for S.R related Table - used when there is another flash
     * sms
     * 
     * <P>Type: INTEGER</P>
     */
    public static final String RESERVED_TYPE = "reserved_type";	
	

}
