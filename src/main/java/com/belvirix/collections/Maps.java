/*
 * Gives a new, empty HashMap with its types inferred from the call.
 */
package com.belvirix.collections;

import java.util.HashMap;

public class Maps {
	public static <K, V> HashMap<K, V> newHashMap() {
		return new HashMap<K, V>();
	}
}
