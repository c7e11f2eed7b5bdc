package com.belvirix.collections;

import java.util.Arrays;

/**
 * Maps int keys to long values, keeping the keys sorted in one array and the values in a parallel
 * one (android.util.SparseLongArray is only there from API 18).
 */
public class SparseLongArray {
	private int[] keys = new int[0];
	private long[] values = new long[0];

	/**
	 * Returns the value stored under key, or valueIfKeyNotFound when there is none.
	 */
	public long get(int key, long valueIfKeyNotFound) {
		int index = Arrays.binarySearch(keys, key);
		return index >= 0 ? values[index] : valueIfKeyNotFound;
	}

	/**
	 * Stores value under key, replacing any value already there.
	 */
	public void put(int key, long value) {
		int index = Arrays.binarySearch(keys, key);
		if (index >= 0) {
			values[index] = value;
			return;
		}

		int insertAt = -index - 1;
		int[] newKeys = new int[keys.length + 1];
		long[] newValues = new long[values.length + 1];
		System.arraycopy(keys, 0, newKeys, 0, insertAt);
		System.arraycopy(values, 0, newValues, 0, insertAt);
		newKeys[insertAt] = key;
		newValues[insertAt] = value;
		System.arraycopy(keys, insertAt, newKeys, insertAt + 1, keys.length - insertAt);
		System.arraycopy(values, insertAt, newValues, insertAt + 1, values.length - insertAt);
		keys = newKeys;
		values = newValues;
	}
}
