/*
 * Checked base exception for KT Cloud errors; its constructors only pass a message and cause
 * through to Exception.
 */
package com.belvirix.android.ktcloud;

/**
 * Base class for KT Cloud specific exceptions.
 */
public class KTCloudException extends Exception
{
    public KTCloudException()
    {
        super();
    }

    public KTCloudException(String detailMessage)
    {
        super(detailMessage);
    }

    public KTCloudException(String detailMessage, Throwable throwable)
    {
        super(detailMessage, throwable);
    }
}
