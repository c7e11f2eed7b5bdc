package com.belvirix.android.ktcloud;

/**
 * Thrown when an operation on the KTCloud API was attempted which required authenticate (such as getting the list of files)
 * but we are not yet authenticated.
 *
 * The caller should prompt the user to authenticate by setting an OAuthCallbackListener with
 * KTCloudClient.setOathCallbackListener(Activity, OAuthCallbackListener).
 */
public class KTCloudAuthInteractionRequired extends KTCloudException
{
    /**
     * Thrown by KTCloudClient.call when the result code is CBWAIT and no callback listener has
     * been set.
     */
    public KTCloudAuthInteractionRequired()
    {
    }

    public KTCloudAuthInteractionRequired(String detailMessage)
    {
        super(detailMessage);
    }

    public KTCloudAuthInteractionRequired(String detailMessage, Throwable throwable)
    {
        super(detailMessage, throwable);
    }
}
