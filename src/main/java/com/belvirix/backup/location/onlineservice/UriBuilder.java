package com.belvirix.backup.location.onlineservice;

import android.net.Uri;

/**
 * Defines a class that can create a Uri based on an id
 */
public interface UriBuilder {

	/**
	 * Returns the Uri that addresses the item with the given id.
	 */
	Uri buildUri(String id);
}
