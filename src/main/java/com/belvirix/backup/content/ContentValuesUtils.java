/*
 * Helpers for checking ContentValues entries.
 */
package com.belvirix.backup.content;

import android.content.ContentValues;

public class ContentValuesUtils {
	
	public static boolean isNullorEmptyString(ContentValues cv, String column)
	{
		boolean nullorEmptyStringFlag = true;
		if(cv.containsKey(column))
		{
			// getAsString converts non-string values, so an integer 0 becomes "0" and counts as
			// non-empty.
			String value = cv.getAsString(column);
			if(value != null && value.length() >= 1)
			{
				nullorEmptyStringFlag = false;
			}
		}
		return nullorEmptyStringFlag;
	}

}
