/*
 * Holds the key that the destination validators use for their nested part bundle.
 */
package com.belvirix.android.uploadmanager;

public class DestinationData {
	public static final String PARAM_PART_BUNDLE_DATA = "part_bundle_data";
}
