package com.belvirix.android.ktcloud;

/**
 * An error was returned by the API to a call and the related exception has been instantiated because of the
 * result code returned by the API.
 */
public class KTCloudResponseException extends KTCloudException
{
    private int resultCode;

    public KTCloudResponseException(int resultCode, String detailMessage, Throwable throwable)
    {
        // Keeps detailMessage unchanged, unlike the two-argument constructor.
        super(detailMessage, throwable);
        this.resultCode = resultCode;
    }

    public KTCloudResponseException(int resultCode, String detailMessage)
    {
        // Appends the code, e.g. "Quota exceeded" with 507 gives "Quota exceeded (507)".
        super(detailMessage + " (" + resultCode + ")");
        this.resultCode = resultCode;
    }

    public int getResultCode()
    {
        return resultCode;
    }
}
