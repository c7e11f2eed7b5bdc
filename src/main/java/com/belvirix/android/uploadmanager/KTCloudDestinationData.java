/*
 * Checks that a destination data Bundle holds the mimetype, a nested part bundle and the scheduled
 * flag, then the part file name within that nested bundle. It throws IllegalStateException naming
 * the first key found missing.
 */
package com.belvirix.android.uploadmanager;

import android.os.Bundle;

public class KTCloudDestinationData extends DestinationData {

	public static final String PARAM_MIMETYPE = "ktcloud_mimetype";
	public static final String PARAM_IS_SCHEDULED = "ktcloud_is_scheduled";
	public static final String PARAM_PART_FILE_NAME = "ktcloud_part_file_name";

	public static void validate(Bundle bundle) {
		if (!bundle.containsKey(PARAM_MIMETYPE)) {
			throw new IllegalStateException("Missing destination data "
					+ PARAM_MIMETYPE);
		}
		/* Part */
		if (!bundle.containsKey(PARAM_PART_BUNDLE_DATA)) {
			throw new IllegalStateException("Missing destination data "
					+ PARAM_PART_BUNDLE_DATA);
		}
		if (!bundle.containsKey(PARAM_IS_SCHEDULED)) {
			throw new IllegalStateException("Missing destination data "
					+ PARAM_IS_SCHEDULED);
		}
		// The file-name key is looked up in the nested part bundle, not at top level.
		Bundle partData = bundle.getBundle(PARAM_PART_BUNDLE_DATA);
		if (!partData.containsKey(PARAM_PART_FILE_NAME)) {
			throw new IllegalStateException("Missing part bundle data "
					+ PARAM_PART_FILE_NAME);
		}
	}
}
