/*
 * Holds intent action strings and numeric limits shared by the upload service; UploadNotification
 * uses the list and hide actions, and UploadInfo uses the first retry delay.
 */
package com.belvirix.online.service;

public class Constants
{
    public static final String ACTION_OPEN = "com.belvirix.intent.action.UPLOAD_OPEN";

    public static final String ACTION_LIST = "com.belvirix.intent.action.UPLOAD_LIST";

    public static final String ACTION_HIDE = "com.belvirix.intent.action.UPLOAD_HIDE";

    public static final String ACTION_RETRY = "com.belvirix.intent.action.UPLOAD_WAKEUP";

    public static final int MIN_RETRY_AFTER = 30; // 30s

    public static final int MAX_RETRY_AFTER = 24 * 60 * 60; // 24h

    public static final long MIN_PROGRESS_STEP = 4096;

    public static final long MIN_PROGRESS_TIME = 1500;

    /**
     * Base delay in seconds for the first retry; UploadInfo.restartTime multiplies it by 1000 plus
     * a random 0–1000 ms and doubles it per earlier failure.
     */
    public static final int RETRY_FIRST_DELAY = 30;

    public static final int MAX_UPLOADS = 1000;

    public static final int MAX_UPLOAD_RETRIES = 5;
}
