/*
 * Maps the integer data-selection codes used in command intents to backup categories through a
 * static table filled once when the class loads, and exposes only read lookups over it.
 */
package com.belvirix.backup.intents;

import com.belvirix.backup.index.Category;

import java.util.HashMap;
import java.util.Map;

/**
 *
 * Holds the data type mapping for the Intent command.
 * 
 *
 */
public class IntentDataSelection
{
	/**
	 * Keys run from 1 to 12; the order in which 9 and 10 are inserted has no effect, since lookups
	 * are by key.
	 */
	private static Map<Integer, Category> dataType = new HashMap<Integer, Category>();
	
	static
	{
		dataType.put(1, Category.Applications);
		dataType.put(2, Category.ApplicationSettings);
		dataType.put(3, Category.Bookmarks);
		dataType.put(4, Category.Calendar);
		dataType.put(5, Category.CallLogs);
		dataType.put(6, Category.Contacts);
		dataType.put(7, Category.Sms);
		dataType.put(8, Category.Mms);
		dataType.put(10, Category.Photos);
		dataType.put(9, Category.Audio);
		dataType.put(11, Category.SystemSettings);
		dataType.put(12, Category.Video);
	}
	
	public static boolean containsKey(Integer key)
	{
		return dataType.containsKey(key);
	}
	
	public static boolean containsValue(Category value)
	{
		return dataType.containsValue(value);
	}
	
	public static Category get(Integer key)
	{
		// Returns null for a code with no entry, such as 0 or 13.
		return dataType.get(key);
	}
	
	public static int size()
	{
		return dataType.size();
	}
}
