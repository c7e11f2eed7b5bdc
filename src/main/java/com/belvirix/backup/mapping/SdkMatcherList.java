/*
 * Matches Build.VERSION.SDK_INT against API levels given as comma-separated integers.
 */
package com.belvirix.backup.mapping;

import android.content.Context;
import android.os.Build;

import java.util.logging.Logger;

public class SdkMatcherList implements SdkMatcher {
	private static final Logger logger = Logger.getLogger(SdkMatcherList.class.getSimpleName());

	public SdkMatcherList(String sdks) {
		String[] sdkStrs = sdks.split(",\\s*"); 
		this.sdks = new int[sdkStrs.length];

		int i = 0;
		for (String sdk : sdkStrs) {
			// Entries are parsed at construction, so "8, 10" gives levels 8 and 10, and a
			// non-numeric entry throws NumberFormatException while the XML is loaded.
			this.sdks[i++] = Integer.parseInt(sdk);
		}
	}
	
	private int[] sdks;
	
	@Override
	public boolean matchesSdk(Context context) {
		for (int sdk : sdks) {
			if (sdk == Build.VERSION.SDK_INT) {
				logger.finest("Sdk matches on " + sdk);
				return true;
			}
		}
		
		return false;
	}

}
