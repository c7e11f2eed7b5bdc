package com.belvirix.android.content;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * LGE Messaging provider extension.
 * 
 */

public class LgeMessaging {
    /**
     * Same authority string as LgeMessagingMsg, so both classes address the same provider.
     */
    public static final String AUTHORITY = "com.lge.messageprovider";

    public static final Uri AUTHORITY_URI = Uri.parse("content://" + AUTHORITY);

    /**
     * Messages
     *
     */
    public static class Msg implements BaseColumns {

        /**
         * The content:// style URL for this table.
         */
        public static final Uri CONTENT_URI = Uri.withAppendedPath(
        		AUTHORITY_URI, Msg.CONTENT_DIRECTORY);

        public static final String CONTENT_DIRECTORY = "msg";

        /**
         * tImei.
         * <P>Type: TEXT</P>
         */
        public static final String TID = "tid";

        /**
         * sImei.
         * <P>Type: TEXT</P>
         */
        public static final String SENDER = "sender";

        /**
         * rImei - 1.
         * <P>Type: TEXT</P>
         */
        public static final String RECIPIENT_1 = "recipient_1";

        /**
         * nRecipients.
         * <P>Type: INTEGER</P>
         */
        public static final String NUM_OF_RECIPIENTS = "num_of_recipients";

        /**
         * msgId.
         * <P>Type: TEXT</P>
         */
        public static final String SESSION_ID = "session_id";

        /**
         * msgId.
         * <P>Type: INTEGER (ACTUAL MSGID)</P>
         */
        public static final String MMS_ID = "mms_id";

        /**
         * rIdx.
         * <P>Type: INTEGER</P>
         */
        public static final String APP_ID = "app_id";

        /**
         * isEos.
         * <P>Type: INTEGER</P>
         */
        public static final String END_OF_SESSION = "end_of_session";

        /**
         * dbType - Indicates the type of database SMS (0x0), MMS(0x1).
         * <P>Type: INTEGER</P>
         */
        public static final String DB_TYPE = "db_type";

        /**
         * rType - Indicates the type of response (0x1), Indicates the type of
         * indication (0x0).
         * <P>Type: INTEGER</P>
         */
        public static final String RESPONSE_TYPE = "response_type";

        /**
         * nb - 0:new, 1:read, 2:modified or draft.
         * <P>Type: INTEGER</P>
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
         * sms parameter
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
         * Sender Origin
         * Refer to phoneidl->tPhoneIn->nRdsApps
         * 
         * <P>Type: INTEGER</P>
         */
        public static final String SENDER_ORIGIN = "sender_origin";  
        
        /**
         * Response type
         * <P></P>
         */
        public static final String CMD = "cmd";
        
        /**
         * Response Value for S.R related Table  
         * Used when there is another flash sms
         * isReserved means 1depth like text , pattern, image, flash sms,(미지, 카카오사진 ,알림) 
         * reserved_type means 2depth which is child type of text, pattern, image, flash sms
         * 
         * <P>Type: INTEGER</P>
         */
        public static final String RESERVED_TYPE = "reserved_type";
        }

  /**
   * Count columns over the message store, one total per column, split by SMS, MMS and box. The
   * combined columns are documented as SMS plus MMS sums of the per-type columns.
   */
  public static class Meta implements BaseColumns {
            
            /**
            * The content:// style URL for this table.
            */
            public static final Uri CONTENT_URI =  Uri.withAppendedPath(
                    AUTHORITY_URI, Meta.CONTENT_DIRECTORY);
            
            public static final String CONTENT_DIRECTORY = "meta/1";
            
            /**
             * Total Number of local messages currently in the data base.
             * <P>Type: INTEGER</P>
             */
            public static final String MSG_COUNT = "msg_count";
            
            /**
             * Total Number of LMS messages in the data base.
             * <P>Type: INTEGER</P>
             */
            public static final String LMS_COUNT = "lms_count";
            
            /**
             * Total Number of MMS messages in the data base.
             * <P>Type: INTEGER</P>
             */
            public static final String MMS_COUNT = "mms_count";
            
            /**
             * Total Sender and Recipient Number of local messages currently in the 
             * data base.
             * <P>Type: INTEGER</P>
             */
            public static final String SENDER_AND_RECIPIENT_COUNT = "sender_and_recipient_count";
            
            /**
            * Total Number of attachments.
            * <P>Type: INTEGER</P>
            */
            public static final String ATTACH_COUNT = "attach_count";
            
            /**
            * Total Number of saved attachments.
            * <P>Type: INTEGER</P>
            */
            public static final String SAVED_ATTACH_COUNT = "saved_attach_count";
            
            /**
             * Total Number of not-saved attachments.
             * <P>Type: INTEGER</P>
             */
             public static final String NOT_SAVED_ATTACH_COUNT = "not_saved_attach_count";
            
            /**
             * Total Number of deleted mms.
             * <P>Type: INTEGER</P>
             */
            public static final String DEL_MMS_COUNT = "del_mms_count";
            
            /**
             * Total Number of sms inbox unread messages.
             * <P>Type: INTEGER</P>
             */
            public static final String MSG_SMS_INBOX_UNREAD_COUNT = "msg_sms_inbox_unread_count";

            /**
             * Total Number of sms inbox messages.
             * <P>Type: INTEGER</P>
             */
            public static final String MSG_SMS_INBOX_COUNT = "msg_sms_inbox_count";
            
            /**
             * Total Number of sms outbox messages.
             * <P>Type: INTEGER</P>
             */
            public static final String MSG_SMS_OUTBOX_COUNT = "msg_sms_outbox_count";
            
            /**
             * Total Number of sms saved messages.
             * <P>Type: INTEGER</P>
             */
            public static final String MSG_SMS_SAVEDBOX_COUNT = "msg_sms_savedbox_count";
            
            /**
             * Total Number of sms spam box messages.
             * <P>Type: INTEGER</P>
             */
            public static final String MSG_SMS_SPAMBOX_COUNT = "msg_sms_spambox_count";
            
            /**
             * Total Number of sms reserved box messages.
             * <P>Type: INTEGER</P>
             */
            public static final String MSG_SMS_RESERVEDBOX_COUNT = "msg_sms_reservedbox_count";
            
            /**
             * Total Number of sms draft box messages.
             * <P>Type: INTEGER</P>
             */
            public static final String MSG_SMS_DRAFTBOX_COUNT = "msg_sms_draftbox_count";

            /**
             * Total Number of mms inbox unread messages.
             * <P>Type: INTEGER</P>
             */
            public static final String MSG_MMS_INBOX_UNREAD_COUNT = "msg_mms_inbox_unread_count";

            /**
             * Total Number of mms inbox messages.
             * <P>Type: INTEGER</P>
             */
            public static final String MSG_MMS_INBOX_COUNT = "msg_mms_inbox_count";

            /**
             * Total Number of mms outbox messages.
             * <P>Type: INTEGER</P>
             */
            public static final String MSG_MMS_OUTBOX_COUNT = "msg_mms_outbox_count";

            /**
             * Total Number of mms saved messages.
             * <P>Type: INTEGER</P>
             */
            public static final String MSG_MMS_SAVEDBOX_COUNT = "msg_mms_savedbox_count";

            /**
             * Total Number of mms spam box messages.
             * <P>Type: INTEGER</P>
             */
            public static final String MSG_MMS_SPAMBOX_COUNT = "msg_mms_spambox_count";

            /**
             * Total Number of mms reserved box messages.
             * <P>Type: INTEGER</P>
             */
            public static final String MSG_MMS_RESERVEDBOX_COUNT = "msg_mms_reservedbox_count";

            /**
             * Total Number of mms draft box messages.
             * <P>Type: INTEGER</P>
             */
            public static final String MSG_MMS_DRAFTBOX_COUNT = "msg_mms_draftbox_count";

            /**
             * Total Number of messages in inbox (SMS + MMS).
             * <P>Type: INTEGER</P>
             */
            public static final String MSG_INBOX_COUTN = "msg_inbox_count";

            /**
             * Total Number of unread messages in inbox (SMS + MMS).
             * <P>Type: INTEGER</P>
             */
            public static final String MSG_INBOX_UNREAD_COUNT = "msg_inbox_unread_count";

            /**
             * Total Number of messages in outbox (SMS + MMS).
             * <P>Type: INTEGER</P>
             */
            public static final String MSG_OUTBOX_COUNT = "msg_outbox_count";

            /**
             * Total Number of messages in saved box (SMS + MMS).
             * <P>Type: INTEGER</P>
             */
            public static final String MSG_SAVEDBOX_COUNT = "msg_savedbox_count";
      
            /**
            * Total Number of messages in spam box (SMS + MMS).
            * <P>Type: INTEGER</P>
            */
            public static final String MSG_SPAMBOX_COUNT = "msg_spambox_count";
            
            /**
             * Total Number of messages in reserved box (SMS + MMS).
             * <P>Type: INTEGER</P>
             */
            public static final String MSG_RESERVEDBOX_COUNT = "msg_reservedbox_count";

            /**
             * Total Number of messages in draft box (SMS + MMS).
             * <P>Type: INTEGER</P>
             */
            public static final String MSG_DRAFTBOX_COUNT = "msg_draftbox_count";
            
            /**
             * Total Number of unread messages in spam box (SMS + MMS).
             * <P>Type: INTEGER</P>
             */
            public static final String MSG_SPAMBOX_UNREAD_COUNT = "msg_spambox_unread_count";

  }

  /**
   * Attachment rows. The MMS_ID column here has the same name as the one in Msg and DeleteMms.
   */
  public static class Attach implements BaseColumns {

        /**
         * The content:// style URL for this table.
         */
        public static final Uri CONTENT_URI = Uri.withAppendedPath(
                AUTHORITY_URI, Attach.CONTENT_DIRECTORY);

        public static final String CONTENT_DIRECTORY = "attach";

        /**
         * typeSubtype text/plain : 0x01, uplusimage/jpeg : 0x02
         * <P>Type: TEXT</P>
         */
        public static final String CONTENT_ID = "content_id";

        /**
         * <P>
         * Type: TEXT
         * </P>
         */
        public static final String CONTENT_FILENAME = "content_filename";

        public static final String SAVED_ATTACH_FILE = "saved_attach_file";

        public static final String MMS_ID = "mms_id";

        /**
         *0x01 <br>
         *Multimedia<br>
         *0x02 <br>
         *Flash<br>
         *0x03 <br>
         *Game<br>
         *0x04 <br>
         *Melody<br>
         *0x05 <br>
         *Ring Tone<br>
         *0x06 <br>
         *Idle Screen<br>
         *0x07 <br>
         *Photo<br>
         *0x08 <br>
         *Emoticons<br>
         *0x09 <br>
         *Animation<br>
         *0x0a <br>
         *VAS<br>
         *0xff <br>
         *Text<br>
         * <P>Type: INTEGER</P>
         */
        public static final String CONTENT_CATEGORY = "content_category";

        /**
         * length of the attach file
         * <P>Type: TEXT</P>
         */
        public static final String ATTACH_FILE_LEGTH = "attach_file_length";

        public static final String ATTACH_FILE_POS = "attach_file_pos";

        public static final String CONTENT_TYPE = "content_type";

        /**
         * usimId
         * <P>Type: TEXT</P>
         */
        public static final String CONTENT_SVC_CODE = "content_svc_code";

        public static final String ATTACH_FILE_THUMBNAIL = "attach_file_thumbnail";

        /**
         * eSCII_DLC_STATUS_DOWN 0x01 eSCII_DLC_STATUS_UP
         * 0x02 eSCII_DLC_START_CONTENT_DOWN_INACTIVE_STATUS 0x03
         * eSCII_DLC_START_CONTENT_DOWN_ACTIVE_STATUS 0x04<br>
         * eSCII_DLC_STOP_CONTENT_DOWNLOAD_STATUS 0x05<br>
         * eSCII_DLC_COMPLETE_CONTENT_DOWNLOAD_STATUS 0x06<br>
         * eSCII_DLC_ERROR_CONTENT_DOWNLOAD_STATUS 0x07<br>
         * eSCII_DLC_DEVICE_ERROR_STATUS 0x08<br>
         * eSCII_DLC_IP_ERROR_STATUS 0x09<br>
         * <P>Type: INTEGER</P>
         */
        public static final String CONTENT_DOWNLOAD_STATUS = "content_download_status";

        public static final String REMOVABLE = "removable";
        public static final String BUILTIN = "builtin";
    }


   /**
    * MMS rows. Only five attachment id columns exist, ATTACH_ID_1 to ATTACH_ID_5, alongside the
    * NUM_OF_ATTACHES count.
    */
   public static class Mms implements BaseColumns {

        /**
         * The content:// style URL for this table.
         */
        public static final Uri CONTENT_URI = Uri.withAppendedPath(
                AUTHORITY_URI, Mms.CONTENT_DIRECTORY);

        public static final String CONTENT_DIRECTORY = "mms";

        /**
         * MMS State.
         * <P>Type: TEXT</P>
         */
        public static final String RETRIEVE_STATUS = "retrieve_status";

        /**
         * Expiry date.
         * <P>Type: TEXT</P>
         */
        public static final String MMSC_DATE = "mmsc_date";

        /**
         * Expiry time.
         * <P>Type: INTEGER</P>
         */
        public static final String MMSC_TIME = "mmsc_time";

        /**
         * Total file size.
         * <P>Type: INTEGER</P>
         */
        public static final String FILE_SIZE = "file_size";

        /**
         * Subject.
         * <P>Type: TEXT</P>
         */
        public static final String SUBJECT = "subject";

        /**
         * Body Position.
         * <P>Type: INTEGER</P>
         */
        public static final String BODY_FILE_POS = "body_file_pos";

        /**
         * Body length.
         * <P>Type: INTEGER</P>
         */
        public static final String BODY_FILE_LENGTH = "body_file_length";

        /**
         * File ID
         * <P>Type: TEXT</P>
         */
        public static final String FILE_ID = "file_id";

        /**
         * The MM1 Message ID or rsMsgID
         * <P>Type: TEXT</P>
         */
        public static final String MESSAGE_ID = "message_id";

        /**
         * The Content-Location value
         * <P>Type: TEXT</P>
         */
        public static final String CONTENT_LOCATION = "content_location";

        /**
         * The transaction ID or ciLpfTransId
         * <P>Type: TEXT</P>
         */
        public static final String TRANSACTION_ID = "transaction_id";

        /**
         * <P>
         * Type: INTEGER
         * </P>
         */
        public static final String NOTI_STATE = "noti_state";

        public static final String RETRIEVE_TEXT = "retrieve_text";
        
        /**
         * THe MMS message type
         */
        public static final String MESSAGE_TYPE = "message_type";
        
        /**
         * The number of attachments in a MMS message
         * <P>Type: INTEGER</P>
         */
        public static final String NUM_OF_ATTACHES = "num_of_attaches";
        
        /**
         * The mms related attachment 1
         */
        public static final String ATTACH_ID_1 = "attach_id_1";
        
        /**
         * The mms related attachment 2
         */
        public static final String ATTACH_ID_2 = "attach_id_2";
        
        /**
         * The mms related attachment 3
         */
        public static final String ATTACH_ID_3 = "attach_id_3";
        
        /**
         * The mms related attachment 4
         */
        public static final String ATTACH_ID_4 = "attach_id_4";
        
        /**
         * The mms related attachment 5
         */
        public static final String ATTACH_ID_5 = "attach_id_5";
        
        /**
         * MMS Contnet Id
         * 
         */
        public static final String CONTENT_ID = "content_id";
        
    	public static final String MESSAGE_URL = "message_url";

    }
   
 /**
 * Group Message.
 */
public static class Lms implements BaseColumns {

    /**
     * The content:// style URL for this table.
     */
    public static final Uri CONTENT_URI =  Uri.withAppendedPath(
            AUTHORITY_URI, Lms.CONTENT_DIRECTORY);
    
    public static final String CONTENT_DIRECTORY = "lms";
    
    /**
     * Transaction ID.
     * <P>Type: TEXT</P>
     */
    public static final String TID = "tid";
    
    /**
     * Source MIN.
     * <P>Type: TEXT</P>
     */
    public static final String SOURCE_MIN = "source_min";
    
    /**
     * Callback number.
     * <P>Type: TEXT</P>
     */
    public static final String CALLBACK_NUM = "callback_num";
    
    /**
     * Receive time.
     * <P>Type: TEXT</P>
     */
    public static final String RECEIVE_TIME = "receive_time";
    
    /**
     * Text message.
     * <P>Type: TEXT</P>
     */
    public static final String TEXT = "text";
    
    /**
     * Multi-Segment Total Count
     * <P>Type: TEXT</P>
     */
    public static final String TOTAL_SEGMENT = "total_segment";
    
    /**
     * Read together with TOTAL_SEGMENT for messages split into segments.
     */
    public static final String CURRENT_SEGMENT = "current_segment";
    
    /**
     * Same column name as Msg.SESSION_ID.
     */
    public static final String SESSION_ID = "session_id";
    }

   /**
    * Holds only an MMS_ID column beyond those inherited from BaseColumns.
    */
   public static class DeleteMms implements BaseColumns {

    /**
     * The content:// style URL for this table.
     */
    public static final Uri CONTENT_URI = Uri.withAppendedPath(
    		AUTHORITY_URI, DeleteMms.CONTENT_DIRECTORY);

    /**
     * Spelled del_mms, while the deleted SMS table uses delete_sms. The two directory names follow
     * different patterns, so neither can be derived from the other.
     */
    public static final String CONTENT_DIRECTORY = "del_mms";

    /**
     * Same column name as Msg.MMS_ID and Attach.MMS_ID.
     */
    public static final String MMS_ID = "mms_id";
   }
    
    /**
     * The deleted SMS table
     *
     */
    public static class DeleteSms implements BaseColumns {

        /**
         * The content:// style URL for this table.
         */
        public static final Uri CONTENT_URI = Uri.withAppendedPath(
        		AUTHORITY_URI, DeleteSms.CONTENT_DIRECTORY);

        public static final String CONTENT_DIRECTORY = "delete_sms";
        
        /**
         * Message type. (Type: INTEGER)
         * <P></P>
         */
        public static final String TYPE = "type";
        
        /**
         * Content ID. (Type: INTEGER)
         * <P></P>
         */
        public static final String CONTENT_ID = "contentID";
    }
    
    /**
     * Takes _ID from BaseColumns and declares three more columns.
     */
    public static class Sr implements BaseColumns{
    	/**
    	 * Reads CONTENT_DIRECTORY below before it is declared. That is valid only while the
    	 * directory stays a compile-time constant.
    	 */
    	public static final Uri CONTENT_URI = Uri.withAppendedPath(
    			AUTHORITY_URI, Sr.CONTENT_DIRECTORY);
    	
    	public static final String CONTENT_DIRECTORY = "sr";
    	
    	public static final String MSG_ID = "msg_id";
    	
    	/**
    	 * The constant name and the column string differ. Queries and cursors see only the string
    	 * msg_db_type.
    	 */
    	public static final String MSG_DB_TYP = "msg_db_type";
    	
    	public static final String NUMBER = "number";
    	
    }
}
