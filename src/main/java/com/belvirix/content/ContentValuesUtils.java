/*
 * Static helpers for checks on ContentValues entries.
 */
package com.belvirix.content;

import android.content.ContentValues;

public class ContentValuesUtils {

	public static boolean isNullorEmptyString(ContentValues contentvalues,
			String key) {
		if (contentvalues.containsKey(key)){
			String value = contentvalues.getAsString(key);
			// An absent key or a null value also counts as empty. For example, a stored Integer 0
			// reads as "0" and yields false.
			return value==null?true: (value.length()<1);
		}
		
		return true;
	}
}
