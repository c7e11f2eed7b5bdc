// Stand-in for the KT Open API SDK (no Maven registry serves it): keeps the KT cloud account in a local folder.
package com.kt.openplatform.sdk;

/**
 * Stand-in for the KT Open API SDK: told when the user's sign-in (OAuth) has finished.
 */
public interface OAuthCallbackListener {
	void oauthFinished();
}
