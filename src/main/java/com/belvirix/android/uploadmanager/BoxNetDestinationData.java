/*
 * Checks that a destination data Bundle carries the API key, auth token and parent folder id at
 * top level, plus a nested part bundle holding the part file name. The first absent key, in that
 * order, raises IllegalStateException with its name.
 */
package com.belvirix.android.uploadmanager;

import android.os.Bundle;

public class BoxNetDestinationData extends DestinationData {

	public static final String PARAM_API_KEY = "box_net_api_key";
	public static final String PARAM_AUTH_TOKEN = "box_net_auth_token";
	public static final String PARAM_PARENT_FOLDER_ID = "box_net_folder_id";
	public static final String PARAM_PART_FILE_NAME = "box_net_part_file_name";
	public static final String PARAM_TAGS = "box_net_tags";

	public static void validate(Bundle bundle) {
		if (!bundle.containsKey(PARAM_API_KEY)) {
			throw new IllegalStateException("Missing destination data "
					+ PARAM_API_KEY);
		}
		if (!bundle.containsKey(PARAM_AUTH_TOKEN)) {
			throw new IllegalStateException("Missing destination data "
					+ PARAM_AUTH_TOKEN);
		}
		if (!bundle.containsKey(PARAM_PARENT_FOLDER_ID)) {
			throw new IllegalStateException("Missing destination data "
					+ PARAM_PARENT_FOLDER_ID);
		}

		/* Part */
		if (!bundle.containsKey(PARAM_PART_BUNDLE_DATA)) {
			throw new IllegalStateException("Missing destination data "
					+ PARAM_PART_BUNDLE_DATA);
		}
		// The nested bundle is read only after its key is confirmed present, so the file-name
		// check runs inside the part bundle rather than at top level.
		Bundle partData = bundle.getBundle(PARAM_PART_BUNDLE_DATA);
		if (!partData.containsKey(PARAM_PART_FILE_NAME)) {
			throw new IllegalStateException("Missing part bundle data "
					+ PARAM_PART_FILE_NAME);
		}
	}
}
