package com.beltetec.sdk.android.http.utils;

/**
 * HTTP Methods types
 *
 */
public enum HttpMethod {
	/**
	 * HttpRequestUtil has a get, post, put and delete method, one per constant.
	 */
	GET,
	POST,
	PUT,
	DELETE
}
