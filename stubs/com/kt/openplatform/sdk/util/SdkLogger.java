// Stand-in for the KT Open API SDK (no Maven registry serves it): keeps the KT cloud account in a local folder.
package com.kt.openplatform.sdk.util;

/**
 * Stand-in for the KT Open API SDK: where the SDK writes its log.
 */
public interface SdkLogger {
	void info(Object message);

	void debug(Object message);

	void error(Object message);

	void error(Object message, Throwable exception);
}
