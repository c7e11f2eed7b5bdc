/*
 * Exactly "*" gives match-all; any other text gives a list of SDK levels.
 */
package com.belvirix.backup.mapping;

public class SdkMatcherFactory {
	public static SdkMatcher newInstance(String sdk) {
		return sdk.equals("*") ? new SdkMatcherAll() : new SdkMatcherList(sdk); 
	}
}
