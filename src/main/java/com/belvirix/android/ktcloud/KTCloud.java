/*
 * Holds the string and number constants the KT Cloud client uses: API identifiers, request and
 * response field names, transfer modes and the numeric result codes each call expects.
 */
package com.belvirix.android.ktcloud;

/**
 * Constants for KT Cloud.
 *
 */
public class KTCloud
{
    /**
     * Values sent as FIELD_TRANSFER_MODE when requesting a file token, for upload and download
     * respectively.
     */
    public final static String TRANSFER_MODE_UP = "UP";
    public final static String TRANSFER_MODE_DOWN = "DN";

    /**
     * The client expects 200 from getUserInfo, getContents, getFileInfo and createFileToken, 201
     * from createFile and createFolder, and 204 from deleteFile.
     */
    public final static int RESULT_CODE_OK = 200;
    public final static int RESULT_CODE_CREATED = 201;
    public final static int RESULT_CODE_NO_CONTENT = 204;

    public static String FIELD_RESULT_CODE = "result_code";
    public static String FIELD_RESULT_MESSAGE = "result_msg";

    /**
     * Each API id is API_BASE plus an operation name, e.g. API_GET_USER is
     * "1.0.UCLOUD.BASIC.GETUSERINFO". The concatenation runs once at class initialization, so
     * reassigning the non-final API_BASE later leaves the ids unchanged.
     */
    public static String API_BASE = "1.0.UCLOUD.BASIC.";
    public static String API_GET_USER = API_BASE + "GETUSERINFO";
    public static String API_GET_CONTENTS = API_BASE + "GETCONTENTS";
    public static String API_CREATE_FOLDER = API_BASE + "CREATEFOLDER";
    public static String API_GET_FILE_INFO = API_BASE + "GETFILEINFO";
    public static String API_CREATE_FILE = API_BASE + "CREATEFILE";
    public static String API_CREATE_FILE_TOKEN = API_BASE + "CREATEFILETOKEN";
    public static String API_DELETE_FILE = API_BASE + "DELETEFILE";

    public static final String WEB_FOLDERS_NAME = "웹 폴더";

    /**
     * Compared as a string against result_code in KTCloudClient.call; a match means the user must
     * sign in before the call can succeed.
     */
    public static String RESULT_CODE_WAIT = "CBWAIT";

    /**
     * Keys of the token map that the handler returns and accepts; the client also masks their
     * values when logging.
     */
    public static final String FIELD_ACCESS_TOKEN = "access_token";
    public static final String FIELD_TOKEN_SECRET = "token_secret";
    public static final String FIELD_REDIRECT_URL = "redirect_url";
    public static final String FIELD_USER_ID = "userId";
    public static final String FIELD_USER_NAME = "userName";
    public static final String FIELD_PRESENT_ON_SERVER = "presentOnServer";
    public static final String FIELD_TRANSFER_MODE = "transfer_mode";
    public static final String FIELD_QUOTA = "quota";
    public static final String FIELD_USE_SPACE = "usespace";
    
    public static final String FIELD_FILE_ID = "file_id";
    public static final String FIELD_FILE_NAME = "file_name";
    public static final String FIELD_FILE_SIZE = "file_size";
    public static final String FIELD_CONTENT_TYPE = "content_type";
    public static final String FIELD_MEDIA_TYPE = "mediaType";
    public static final String FIELD_MODIFIED_DATE = "modified_date";
    public static final String FIELD_FOLDERS = "Folders";
    public static final String FIELD_FILES = "Files";
    public static final String FIELD_FOLDER_NAME = "folder_name";
    public static final String FIELD_FOLDER_TYPE = "folder_type";
    public static final String FIELD_FOLDER_ID = "folder_id";
    public static final String FIELD_PARENT_FOLDER_ID = "parent_folder_id";
    public static final String FIELD_FILE_TOKEN = "file_token";
    public static final String FIELD_CREATE_DATE = "create_date";
    public static final String FIELD_MODIFY_DATE = "modify_date";
    public static final String FIELD_SIZE = "size";
}
