/*
 * Checks that a destination data Bundle carries the access token key, the token secret and the
 * path at top level, plus a nested part bundle holding the part file name. The first absent key,
 * in that order, raises IllegalStateException naming it.
 */
package com.belvirix.android.uploadmanager;

import android.os.Bundle;

public class DropboxDestinationData extends DestinationData {

	public static final String PARAM_ACCESS_TOKEN_KEY = "dropbox_access_token_key";
	public static final String PARAM_ACCESS_TOKEN_SECRET = "dropbox_access_token_secret";
	public static final String PARAM_PATH = "dropbox_path";
	public static final String PARAM_PART_FILE_NAME = "dropbox_part_file_name";

	public static void validate(Bundle bundle) {
		if (!bundle.containsKey(PARAM_ACCESS_TOKEN_KEY)) {
			throw new IllegalStateException("Missing destination data "
					+ PARAM_ACCESS_TOKEN_KEY);
		}
		if (!bundle.containsKey(PARAM_ACCESS_TOKEN_SECRET)) {
			throw new IllegalStateException("Missing destination data "
					+ PARAM_ACCESS_TOKEN_SECRET);
		}
		if (!bundle.containsKey(PARAM_PATH)) {
			throw new IllegalStateException("Missing destination data "
					+ PARAM_PATH);
		}

		/* Part */
		if (!bundle.containsKey(PARAM_PART_BUNDLE_DATA)) {
			throw new IllegalStateException("Missing destination data "
					+ PARAM_PART_BUNDLE_DATA);
		}
		Bundle partData = bundle.getBundle(PARAM_PART_BUNDLE_DATA);
		// Only key presence is tested here, so a key mapped to an empty value still passes.
		if (!partData.containsKey(PARAM_PART_FILE_NAME)) {
			throw new IllegalStateException("Missing part bundle data "
					+ PARAM_PART_FILE_NAME);
		}
	}
}
